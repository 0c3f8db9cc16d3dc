/*
 * Marks an allocation as a Jimple assignment that behaves like JAssignStmt except in copying and
 * printing, where a label and a source-position header are written before the assignment.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import soot.UnitPrinter;
import soot.Value;
import soot.jimple.internal.JAssignStmt;
import soot.tagkit.LineNumberTag;
import soot.tagkit.StringConstantValueTag;

public class AllocationAssignStmt extends JAssignStmt {

    public AllocationAssignStmt(Value variable, Value rvalue) {
        super(variable, rvalue);

    }

    @Override
    public Object clone() {
        // The copy is rebuilt from the current left and right values only; tags are not carried
        // over by this method.
        return new AllocationAssignStmt(this.getLeftOp(), this.getRightOp());
    }

    @Override
    public void toString(UnitPrinter up) {
        // With a StringConstantValueTag of "7" and no position tags, the output is "N7 : [# # #] "
        // followed by a newline and then "x = new Foo". A PositionTag takes precedence over a
        // LineNumberTag.
        if (hasTag("StringConstantValueTag")) {
            StringConstantValueTag tag = (StringConstantValueTag) getTag("StringConstantValueTag");
            up.literal(String.format("N%s :", tag.getStringValue()));
        }
        if (hasTag("PositionTag")) {
            PositionTag tag = (PositionTag) getTag("PositionTag");
            String file = tag.getFilePath();
            String method = tag.getMethod();
            long line = tag.getLineNumber();
            up.literal(String.format(" [%s %s %d] \n", file, method, line));
        } else if (hasTag("LineNumberTag")) {
            LineNumberTag tag = (LineNumberTag) getTag("LineNumberTag");
            up.literal(String.format(" [%d] \n", tag.getLineNumber()));
        } else {
            up.literal(" [# # #] \n");
        }
        leftBox.toString(up);
        up.literal(" = ");
        rightBox.toString(up);
    }
}
