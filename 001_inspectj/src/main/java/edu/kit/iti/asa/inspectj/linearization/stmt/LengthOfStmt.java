/*
 * A plain assignment whose printed form gets the same tag-derived header as the other statements.
 * It has no apply override, so visitors reach it through the assignment case inherited from
 * JAssignStmt.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import soot.UnitPrinter;
import soot.Value;
import soot.jimple.Jimple;
import soot.jimple.internal.JAssignStmt;
import soot.tagkit.LineNumberTag;
import soot.tagkit.StringConstantValueTag;

public class LengthOfStmt extends JAssignStmt {

	private static final long serialVersionUID = 1L;

	public LengthOfStmt(Value leftValue, Value rightValue) {
		super(leftValue, rightValue);
	}

	@Override
	public Object clone() {
		// Operands go through Jimple.cloneIfNecessary, which shares locals and constants with the
		// copy and clones other values.
		return new LengthOfStmt(Jimple.cloneIfNecessary(getLeftOp()), Jimple.cloneIfNecessary(getRightOp()));
	}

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
		// The inherited printer appends the assignment itself, left = right, after the header.
		super.toString(up);
	}
}
