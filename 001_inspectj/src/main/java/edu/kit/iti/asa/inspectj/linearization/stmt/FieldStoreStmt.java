/*
 * Represents a field write as an assignment from an old field value to a new one, carrying the
 * object written to and the stored value in two extra boxes. Both extra boxes are appended to the
 * used values. The statement prints as newField = STORE(oldField, object, value).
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

public class FieldStoreStmt extends JAssignStmt implements HasTargetObject {
	private static final long serialVersionUID = 1L;
	ValueBox object;
	/**
	 * Holds the value being stored; callers read it through getRHSValue.
	 */
	ValueBox rhs;

	public FieldStoreStmt(Value newField, Value oldField, Value object, Value rhs) {
		super(newField, oldField);
		this.object = Jimple.v().newRValueBox(object);
		this.rhs = Jimple.v().newRValueBox(rhs);
	}

	@Override
	public void apply(Switch sw) {
		((JimpleBaseStmtSwitch) sw).caseFieldStoreStmt(this);
	}

	@Override
	public Object clone() {
		// The copy is rebuilt from the current values of all four boxes, passed in constructor
		// order.
		return new FieldStoreStmt(leftBox.getValue(), rightBox.getValue(), object.getValue(), rhs.getValue());
	}

	/*
	 * (non-Javadoc)
	 * @see edu.kit.iti.asa.inspectj.HasTargetObject#getObjectValue()
	 */
	@Override
	public Value getObjectValue() {
		return object.getValue();
	}

	public Value getRHSValue() {
		return rhs.getValue();
	}

	@Override
	public List<ValueBox> getUseBoxes() {
		// The object box comes before the stored value, and both follow the assignment's own use
		// boxes.
		List<ValueBox> useBoxes = super.getUseBoxes();
		useBoxes.add(object);
		useBoxes.add(rhs);
		return useBoxes;
	}

	@Override
	public String toString() {
		return leftBox.getValue() + " = STORE(" + rightBox.getValue() + ", " + object.getValue() + ", "
				+ rhs.getValue() + ")";
	}

	/**
	 * After the header this prints, for example, x1 = STORE(x0, o, v) when the left holds x1, the
	 * right x0, the object o and the stored value v.
	 */
	@Override
	public void toString(UnitPrinter up) {
		// 1. Add StringConstantValueTag information
		if (this.hasTag("StringConstantValueTag")) {
			StringConstantValueTag tag = (StringConstantValueTag) this.getTag("StringConstantValueTag");
			up.literal(String.format("N%s :", tag.getStringValue()));
		}
		
		// 2. Add PositionTag or LineNumberTag information
		if (this.hasTag("PositionTag")) {
			PositionTag tag = (PositionTag) this.getTag("PositionTag");
			String file = tag.getFilePath();
			String method = tag.getMethod();
			long line = tag.getLineNumber();
			up.literal(String.format(" [%s %s %d] \n", file, method, line));
		} else if (this.hasTag("LineNumberTag")) {
			LineNumberTag tag = (LineNumberTag) this.getTag("LineNumberTag");
			up.literal(String.format(" [%d] \n", tag.getLineNumber()));
		} else {
			up.literal(" [# # #] \n");
		}
		leftBox.toString(up);
		up.literal(" = STORE(");
		rightBox.toString(up);
		up.literal(", ");
		object.toString(up);
		up.literal(", ");
		rhs.toString(up);
		up.literal(")");
	}
}
