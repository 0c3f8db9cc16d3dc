/*
 * Models the initialization of every element of an array as an assignment. The left box receives
 * the new value table, the right box holds the old one, and three extra use boxes hold the array
 * id, the initial element value and the length. Visitors reach this statement through apply, which
 * dispatches to caseArrayInitStmt of a JimpleBaseStmtSwitch. getUseBoxes reports the three extra
 * boxes so that def-use analyses see them.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleBaseStmtSwitch;

import java.util.List;

import soot.UnitPrinter;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Jimple;
import soot.jimple.internal.JAssignStmt;
import soot.tagkit.LineNumberTag;
import soot.tagkit.StringConstantValueTag;
import soot.util.Switch;

public class ArrayInitStmt extends JAssignStmt {

    private static final long serialVersionUID = 1L;

    /** Use Box for the array */
    private final ValueBox array;

    /** The initial value of the array elements */
    private final ValueBox value;

    /** Use Box for the length */
    private final ValueBox length;

    /**
     * Argument order matters: valueTable becomes the defined left side and oldValueTable the right
     * side, while array, value and length are each wrapped in a fresh rvalue box.
     */
    public ArrayInitStmt(Value valueTable, Value oldValueTable, Value value, Value array, Value length) {
        super(valueTable, oldValueTable);
        this.array = Jimple.v().newRValueBox(array);
        this.value = Jimple.v().newRValueBox(value);
        this.length = Jimple.v().newRValueBox(length);
    }

    @Override
    public void apply(Switch sw) {
        // The cast throws ClassCastException when the switch is not a JimpleBaseStmtSwitch.
        JimpleBaseStmtSwitch stmtSwitch = (JimpleBaseStmtSwitch) sw;
        stmtSwitch.caseArrayInitStmt(this);
    }

    @Override
    public Object clone() {
        // Values are passed in constructor order (table, old table, initial value, array, length);
        // tags are not copied.
        return new ArrayInitStmt(leftBox.getValue(), rightBox.getValue(), value.getValue(),
                this.array.getValue(), this.length.getValue());
    }

    public Value getArrayId() {
        return this.array.getValue();
    }

    /**
     * 
     * @return the initial value of the array elements
     */
    public Value getInitValue() {
        return this.value.getValue();
    }

    public Value getLength() {
        return this.length.getValue();
    }

    @Override
    public List<ValueBox> getUseBoxes() {
        // The result lists the inherited boxes first, followed by array, value and length in that
        // order.
        final List<ValueBox> useBoxes = super.getUseBoxes();
        useBoxes.add(this.array);
        useBoxes.add(this.value);
        useBoxes.add(this.length);
        return useBoxes;
    }

    @Override
    public String toString() {
        // With array a, left t1 and right t0 this gives "a.t1 = t0"; the initial value and the
        // length are not shown.
        return this.array.getValue() + "." + leftBox.getValue() + " = " + rightBox.getValue();
    }

    @Override
    public void toString(UnitPrinter up) {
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

        // Printed after the header as array, a dot, then "left = right", matching the plain
        // toString form.
        this.array.toString(up);
        up.literal(".");
        leftBox.toString(up);
        up.literal(" = ");
        rightBox.toString(up);
    }

}
