/*
 * Carries a condition expression together with a loop's source position (file, method, line and an
 * index) and any number of extra equalities. Used values are the expression's own use boxes plus
 * the boxes registered with addUseBox; defined values are only those registered with addDefBox.
 * Adding an equality with addMoreLoopExpr alone does not register its operands, whereas clone does
 * both. The statement never branches, and it prints the condition negated, followed by the def and
 * use lists and each extra equality.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleBaseStmtSwitch;

import java.util.ArrayList;
import java.util.List;

import soot.Unit;
import soot.UnitPrinter;
import soot.Value;
import soot.ValueBox;
import soot.jimple.EqExpr;
import soot.jimple.Jimple;
import soot.jimple.internal.AbstractStmt;
import soot.tagkit.LineNumberTag;
import soot.tagkit.StringConstantValueTag;
import soot.util.Switch;

/**
 * Statement holding a swap condition expression together with its loop position. Does not perform any "Jimple
 * logic" itself.
 */
public class SwapCondStmt extends AbstractStmt {
	private static final long serialVersionUID = 1L;
	
	private final List<Unit> definedUnits = new ArrayList<Unit>();
	
	private boolean exceptionChecked = false;
	/**
	 * The wrapped condition. It is final, so the statement keeps the same expression object,
	 * though its operands can still change through their boxes.
	 */
	private final Value expr;
	private long lineNum;
	private String loopFile;
	private int loopIndex;
	private String method;
	List<Unit> referredUnits = new ArrayList<Unit>();
	
	private final List<Unit> usedUnits = new ArrayList<Unit>();

	private final List<EqExpr> moreLoopExprs = new ArrayList<EqExpr>();

	
	// List for def locals
	private List<ValueBox> definedValueBox = new ArrayList<ValueBox>();
	// List for use locals
	private List<ValueBox> usedValueBox = new ArrayList<ValueBox>();

	public SwapCondStmt(Value expr) {
		super();
		this.expr = expr;
	
	}

	@Override
	public void apply(Switch sw) {
		((JimpleBaseStmtSwitch) sw).caseSwapCondStmt(this);
	}

	@Override
	public boolean branches() {
		return false;
	}
	

	@Override
	public Object clone() {
		// Copies the expression and the loop position. The copy's def and use boxes come only from
		// the cloned equalities, so boxes added directly with addDefBox or addUseBox are not
		// carried over.
		SwapCondStmt u = new SwapCondStmt(Jimple.cloneIfNecessary(expr));
		u.setLineNum(lineNum);
		u.setLoopFile(loopFile);
		u.setLoopIndex(loopIndex);
		u.setMethod(method);
		for (EqExpr e : moreLoopExprs) {
			EqExpr copy = (EqExpr) e.clone();
			u.addMoreLoopExpr(copy);
			// The left operand box of each cloned equality is registered as defined and the right
			// as used. Because these are the copy's own boxes, later changes to the copy's
			// equality show up in its def and use lists.
			u.addDefBox(copy.getOp1Box());
			u.addUseBox(copy.getOp2Box());
		}
		return u;
	}

	@Override
	public boolean fallsThrough() {
		return true;
	}

	public Value getExpr() {
		return expr;
	}


	public long getLineNum() {
		return lineNum;
	}
	
	public String getLoopFile() {
		return loopFile;
	}
	
	public int getLoopIndex() {
		return loopIndex;
	}

	public String getMethod() {
		return method;
	}
	
	@Override
	public List<ValueBox> getUseBoxes() {
		List list = new ArrayList<ValueBox>();
		list.addAll(super.getUseBoxes());
		// The condition's operands count as used; for example, a condition i < n contributes both
		// i and n.
		list.addAll(expr.getUseBoxes());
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
	
	public void addMoreLoopExpr(EqExpr e) {
		moreLoopExprs.add(e);
	}
	
	
	/**
	 * Returns the live list, so equalities added through it skip def and use registration.
	 */
	public List<EqExpr> getMoreLoopExprs() {
		return moreLoopExprs;
	}

	public void setLineNum(long lineNum) {
		this.lineNum = lineNum;
	}
	
	public void setLoopFile(String file) {
		this.loopFile = file;
	}
	
	public void setLoopIndex(int loopIndex) {
		this.loopIndex = loopIndex;
	}

	public void setMethod(String method) {
		this.method = method;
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

		// The condition is printed inside ! ( ), for example ! (i < n) for a condition i < n.
		up.literal("! (");

		expr.toString(up);
		up.literal(")");
		
		up.literal("\nDefLocals: ");
		for (Object vb : getDefBoxes()) {
			((ValueBox) vb).getValue().toString(up);
			up.literal(", ");
		}

		up.literal("\nUseLocals: ");
		for (Object vb : getUseBoxes()) {
			((ValueBox) vb).getValue().toString(up);
			up.literal(", ");
		}
		
		// Each extra equality goes on its own line after the use list.
		for (EqExpr e : getMoreLoopExprs()) {
			up.literal("\n");
			e.toString(up);
		}
	}

	@Override
	public List<ValueBox> getDefBoxes() {
		// Builds a fresh list on every call from the inherited def boxes and the added ones, so
		// edits to the result do not reach the statement.
		List list = new ArrayList<ValueBox>();
		list.addAll(super.getDefBoxes());
		list.addAll(definedValueBox);
		return list;
	}

}
