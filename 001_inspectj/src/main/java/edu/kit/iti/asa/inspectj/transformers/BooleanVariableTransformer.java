/*
 * Soot body transformer that turns integer 0 and 1 constants into InspectJ BooleanConstant values
 * wherever a statement involves booleans. A first pass replaces every soot.BooleanConstant used in
 * the body with an InspectJ one built from its text; a second pass visits statements that have a
 * boolean-typed box and rewrites the right side of assignments and the operands of == and !=
 * conditions. Values are changed in place through setters, so the chain of units keeps its length.
 */
package edu.kit.iti.asa.inspectj.transformers;

import edu.kit.iti.asa.inspectj.linearization.BooleanConstant;

import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.BooleanType;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JEqExpr;
import soot.jimple.internal.JIfStmt;
import soot.jimple.internal.JNeExpr;

public class BooleanVariableTransformer extends BodyTransformer {

	/**
	 * Checks whether any use or def box of the unit holds a boolean-typed value.
	 */
	private boolean containsBooleanVariable(Unit unit) {
		for(Object o: unit.getUseAndDefBoxes()) {
			if(o instanceof ValueBox) {
				ValueBox vb = (ValueBox) o;
				Value v = vb.getValue();
				// One boolean-typed box is enough, e.g. z = 1 with z a boolean local qualifies
				// through its def box.
				if(v.getType() instanceof BooleanType) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	protected void internalTransform(Body b, String phaseName, Map options) {
		// Soot 4 already writes these constants as soot.BooleanConstant: take InspectJ's
		for (Unit unit : b.getUnits())
			for (ValueBox vb : unit.getUseBoxes())
				if (vb.getValue() instanceof soot.BooleanConstant)
					vb.setValue(new BooleanConstant(vb.getValue().toString(), BooleanType.v()));

		Iterator<Unit> it = b.getUnits().iterator();
		while(it.hasNext()) {
			Unit unit = it.next();
			if(this.containsBooleanVariable(unit)) {
				if(unit instanceof JAssignStmt) {
					JAssignStmt real = (JAssignStmt)unit;
					Value rhv = real.getRightOp();

					// Only non-boolean right sides printed as 0 or 1 change, e.g. z = 1 becomes z
					// = true; any other value, such as 2 or a local, is left as it is.
					if(!(rhv.getType() instanceof BooleanType)) {
						if(rhv.toString().equalsIgnoreCase("0")) {
							real.setRightOp(new BooleanConstant("false", BooleanType.v()));
						} else if(rhv.toString().equalsIgnoreCase("1")) {
							real.setRightOp(new BooleanConstant("true", BooleanType.v()));
						}
					}
				} 
				else if(unit instanceof JIfStmt) {
					JIfStmt real = (JIfStmt)unit;
					Value cond = real.getCondition();

					// Both operands are checked because the constant may sit on either side, e.g.
					// if z == 0 becomes if z == false; other comparison kinds keep their operands.
					if(cond instanceof JEqExpr) {
						JEqExpr expr = (JEqExpr)cond;
						if(!(expr.getOp1().getType() instanceof BooleanType)) {
							if(expr.getOp1().toString().equalsIgnoreCase("0")) {
								expr.setOp1(new BooleanConstant("false", BooleanType.v()));
							} else if(expr.getOp1().toString().equalsIgnoreCase("1")) {
								expr.setOp1(new BooleanConstant("true", BooleanType.v()));
							}
						}

						if(!(expr.getOp2().getType() instanceof BooleanType)) {
							if(expr.getOp2().toString().equalsIgnoreCase("0")) {
								expr.setOp2(new BooleanConstant("false", BooleanType.v()));
							} else if(expr.getOp2().toString().equalsIgnoreCase("1")) {
								expr.setOp2(new BooleanConstant("true", BooleanType.v()));
							}
						}
					} else if(cond instanceof JNeExpr) {
						// The same 0/1 rewrite applies to !=, e.g. if 1 != z becomes if true != z.
						JNeExpr expr = (JNeExpr)cond;
						if(!(expr.getOp1().getType() instanceof BooleanType)) {
							if(expr.getOp1().toString().equalsIgnoreCase("0")) {
								expr.setOp1(new BooleanConstant("false", BooleanType.v()));
							} else if(expr.getOp1().toString().equalsIgnoreCase("1")) {
								expr.setOp1(new BooleanConstant("true", BooleanType.v()));
							}
						}

						if(!(expr.getOp2().getType() instanceof BooleanType)) {
							if(expr.getOp2().toString().equalsIgnoreCase("0")) {
								expr.setOp2(new BooleanConstant("false", BooleanType.v()));
							} else if(expr.getOp2().toString().equalsIgnoreCase("1")) {
								expr.setOp2(new BooleanConstant("true", BooleanType.v()));
							}
						}
					}
				}
			}
		}
	}
}
