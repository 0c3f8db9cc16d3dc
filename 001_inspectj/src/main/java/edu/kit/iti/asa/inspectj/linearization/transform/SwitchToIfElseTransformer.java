/*
 * Turns each lookup switch and table switch in a body into a chain of equality tests. The switches
 * are gathered first. For each one, the first test takes the switch's place, later tests follow in
 * order, and a goto to the default target ends the chain. For example, switch k {3: L1, 7: L2,
 * default: L3} becomes if k == 3 goto L1; if k == 7 goto L2; goto L3.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.JastAddJ.IntType;
import soot.Unit;
import soot.Value;
import soot.jimple.Jimple;
import soot.jimple.LookupSwitchStmt;
import soot.jimple.Stmt;
import soot.jimple.TableSwitchStmt;
import soot.jimple.internal.JIfStmt;

public class SwitchToIfElseTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		// find switch statements
		HashSet<Stmt> set = loopUP(body);
		Iterator<? extends Value> i;
		Iterator<Unit> j;
		Stmt s;
		
		for (Iterator<Stmt> it = set.iterator(); it.hasNext();) {
			s = it.next();
			// Lookup switch statements
			if (s instanceof LookupSwitchStmt) {
				LookupSwitchStmt stmt = (LookupSwitchStmt)s;
				
				// Lookup values and targets are walked in step, so the i-th value selects the i-th
				// target.
				i = stmt.getLookupValues().iterator();
				j = stmt.getTargets().iterator();
				// first condition and target
				JIfStmt s1 = (JIfStmt)Jimple.v().newIfStmt(Jimple.v().newEqExpr(stmt.getKey(), i.next()), j.next());
				body.getUnits().swapWith(stmt, s1);
				
				while(i.hasNext()) {
					JIfStmt s2 = (JIfStmt)Jimple.v().newIfStmt(Jimple.v().newEqExpr(stmt.getKey(), i.next()), j.next());
					body.getUnits().insertAfter(s2, s1);
					s1 = s2;
				}
				// default statement, reached when none of the if statements matches
				assert !j.hasNext();
				
				body.getUnits().insertAfter(Jimple.v().newGotoStmt(stmt.getDefaultTarget()) , s1);
				
				body.getUnits().remove(stmt);
			}
			// Table switch statements
			if (s instanceof TableSwitchStmt) {
				TableSwitchStmt stmt = (TableSwitchStmt)s;
				
				// A table switch has one target per index from low to high, so low 0 and high 2
				// give three tests with the constants 0, 1 and 2.
				int i1 = stmt.getLowIndex();
				j = stmt.getTargets().iterator();
				
				JIfStmt s1 = (JIfStmt)Jimple.v().newIfStmt(Jimple.v().newEqExpr(stmt.getKey(), IntType.emitConstant(i1)), j.next());
				body.getUnits().swapWith(stmt, s1);
				
				while(i1 < stmt.getHighIndex()) {
					++i1;
					JIfStmt s2 = (JIfStmt)Jimple.v().newIfStmt(Jimple.v().newEqExpr(stmt.getKey(), IntType.emitConstant(i1)), j.next());
					body.getUnits().insertAfter(s2, s1);
					s1 = s2;
				}
				
				assert !j.hasNext();
				
				body.getUnits().insertAfter(Jimple.v().newGotoStmt(stmt.getDefaultTarget()) , s1);
			}
		}
		
	}

	/**
	 * Collects the switch statements before any rewriting, so the chain is not modified while it
	 * is being iterated.
	 */
	private HashSet<Stmt> loopUP (Body body) {
		HashSet<Stmt> result = new HashSet<Stmt>();
		
        for (Unit unit : body.getUnits())
        {
        	if (unit instanceof LookupSwitchStmt || unit instanceof TableSwitchStmt)
        	{
        		result.add((Stmt)unit);
        	}
        }
		
		return result;
	}
}
