/*
 * A statement with no operands of its own that records which values a method may assign and which
 * it reads. It does this purely through def and use boxes that callers add with addDefBox and
 * addUseBox. It never branches and always falls through. It prints as Method assignable followed
 * by the def and use lists.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleBaseStmtSwitch;

import java.util.ArrayList;
import java.util.List;

import soot.UnitPrinter;
import soot.ValueBox;
import soot.jimple.Jimple;
import soot.jimple.internal.AbstractStmt;
import soot.tagkit.LineNumberTag;
import soot.tagkit.StringConstantValueTag;
import soot.util.Switch;

public class MethodAssignableStmt extends AbstractStmt {
	// List for def locals
	private List<ValueBox> definedValueBox = new ArrayList<ValueBox>();
	// List for use locals
	private List<ValueBox> usedValueBox = new ArrayList<ValueBox>();

	@Override
	public void apply(Switch sw) {
		((JimpleBaseStmtSwitch) sw).caseMethodAssignableStmt(this);
	}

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
		up.literal("Method assignable");
		up.literal("\nDefLocals: ");
		// Each value is followed by a comma and a space, including the last one.
		for (Object vb : getDefBoxes()) {
			((ValueBox) vb).getValue().toString(up);
			up.literal(", ");
		}

		up.literal("\nUseLocals: ");
		for (Object vb : getUseBoxes()) {

			((ValueBox) vb).getValue().toString(up);
			up.literal(", ");
		}
	}

	@Override
	public boolean fallsThrough() {
		return true;
	}

	@Override
	public boolean branches() {
		return false;
	}

	@Override
	public Object clone() {
		// Defined values are rewrapped in variable boxes and used values in rvalue boxes, each
		// passed through Jimple.cloneIfNecessary; tags are copied as well.
		MethodAssignableStmt stmt = new MethodAssignableStmt();
		for (ValueBox vb : definedValueBox)
			stmt.addDefBox(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(vb.getValue())));

		for (ValueBox vb : usedValueBox)
			stmt.addUseBox(Jimple.v().newRValueBox(Jimple.cloneIfNecessary(vb.getValue())));

		stmt.addAllTagsOf(this);
		return stmt;
	}

	@Override
	public List<ValueBox> getDefBoxes() {
		// Returns a new list on every call, with the inherited def boxes first and the added ones
		// after. Adding to the result does not change the statement, so use addDefBox instead.
		List list = new ArrayList<ValueBox>();
		list.addAll(super.getDefBoxes());
		list.addAll(definedValueBox);
		return list;
	}

	@Override
	public List<ValueBox> getUseBoxes() {
		// Built the same way as the def list: inherited use boxes first, then the added ones, in a
		// fresh list.
		List list = new ArrayList<ValueBox>();
		list.addAll(super.getUseBoxes());
		list.addAll(usedValueBox);
		return list;
	}

	// Add both def and use boxes for a stmt
	public void addDefBox(ValueBox vb) {
		definedValueBox.add(vb);
	}

	public void addUseBox(ValueBox vb) {
		usedValueBox.add(vb);
	}

}
