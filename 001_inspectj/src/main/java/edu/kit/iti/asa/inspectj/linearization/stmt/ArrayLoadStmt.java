/*
 * Models reading an array element as an assignment: the target is on the left, a value table is on
 * the right, and the array, index and length are extra use boxes. Through HasTargetObject,
 * getObjectValue reports the array as the accessed object. There are two textual forms: toString
 * writes ALOAD, and the UnitPrinter form writes LOAD after a label and position header.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import edu.kit.iti.asa.inspectj.HasTargetObject;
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

public class ArrayLoadStmt extends JAssignStmt implements HasTargetObject {

    private static final long serialVersionUID = 1L;

    /** Use Box for the array */
    private final ValueBox array;

    /** Use Box for the length */
    private final ValueBox length;

    /** Use Box for the index */
    private final ValueBox index;

    /**
     * Parameter order is target, value table, array, index, length; the first two go to the
     * inherited left and right boxes.
     */
    public ArrayLoadStmt(Value target, Value valueTable, Value array, Value index, Value length) {
        super(target, valueTable);
        this.array = Jimple.v().newRValueBox(array);
        this.index = Jimple.v().newRValueBox(index);
        this.length = Jimple.v().newRValueBox(length);

    }

    @Override
    public void apply(Switch sw) {
        // Dispatches to caseArrayLoadStmt; any switch that is not a JimpleBaseStmtSwitch fails the
        // cast.
        JimpleBaseStmtSwitch loadSwitch = (JimpleBaseStmtSwitch) sw;
        loadSwitch.caseArrayLoadStmt(this);
    }

    @Override
    public Object clone() {
        // Copies values in constructor order; tags are not carried over.
        return new ArrayLoadStmt(leftBox.getValue(), rightBox.getValue(), this.array.getValue(),
                this.index.getValue(), this.length.getValue());
    }

    /**
     * 
     * @return the array for this statement
     */
    public Value getArrayId() {
        return this.array.getValue();
    }

    /**
     * 
     * @return the index expression
     */
    public Value getIndexValue() {
        return this.index.getValue();
    }

    /**
     * Length is reported as a use but appears in neither printed form.
     */
    public Value getLengthValue() {
        return this.length.getValue();
    }

    @Override
    public Value getObjectValue() {
        // Returns the same value as getArrayId.
        return this.array.getValue();
    }

    @Override
    public List<ValueBox> getUseBoxes() {
        // Order in the list: inherited boxes, then array, index, length.
        final List<ValueBox> useBoxes = super.getUseBoxes();
        useBoxes.add(this.array);
        useBoxes.add(this.index);
        useBoxes.add(this.length);
        return useBoxes;
    }

    @Override
    public String toString() {
        // With target x, table h, array a and index i this yields "x = ALOAD(h, a, i)".
        return leftBox.getValue() + " = ALOAD(" + rightBox.getValue() + ", " + this.array.getValue() + ", "
                + this.index.getValue() + ")";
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

        // After the header this prints "x = LOAD(h, a, i)"; the length is omitted.
        leftBox.toString(up);
        up.literal(" = LOAD(");
        rightBox.toString(up);
        up.literal(", ");
        this.array.toString(up);
        up.literal(", ");
        this.index.toString(up);
        up.literal(")");
    }
}
