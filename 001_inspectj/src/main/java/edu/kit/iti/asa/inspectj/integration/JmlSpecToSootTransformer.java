/*
 * Reads the JML specification of one class and writes it into the Soot Jimple body of each method
 * it transforms, as AssumeStmt and AssertStmt units built from IJProgramSpecification objects.
 * internalTransform looks up the JML method matching the Soot method's name and parameter types,
 * places the precondition assume after the identity units, places the postcondition assert (except
 * in Unrolling mode) before the final return, and links the two through setMappedStmt. The same
 * contracts and the assignable expressions are also recorded in MethodContracts. When
 * loop-invariant checking is on, each loop whose head line carries a JML invariant gets asserts on
 * its entry, exit and back edges, all linked to the precondition assume.
 */
package edu.kit.iti.asa.inspectj.integration;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.InspectJRunMode;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;
import edu.kit.iti.asa.inspectj.linearization.transform.MergeMethodExitNodesTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.SwitchToIfElseTransformer;
import edu.kit.iti.asa.inspectj.linearization.visitor.JmlLoopInvMjcVisitor;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jmlspecs.checker.JmlAssignableClause;
import org.jmlspecs.checker.JmlClassDeclaration;
import org.jmlspecs.checker.JmlEnsuresClause;
import org.jmlspecs.checker.JmlGeneralSpecCase;
import org.jmlspecs.checker.JmlHeavyweightSpec;
import org.jmlspecs.checker.JmlInvariant;
import org.jmlspecs.checker.JmlMemberDeclaration;
import org.jmlspecs.checker.JmlRequiresClause;
import org.jmlspecs.checker.JmlSourceClass;
import org.jmlspecs.checker.JmlSourceField;
import org.jmlspecs.checker.JmlSourceMethod;
import org.jmlspecs.checker.JmlSpecBodyClause;
import org.jmlspecs.checker.JmlSpecCase;
import org.jmlspecs.checker.JmlStoreRef;
import org.jmlspecs.checker.JmlStoreRefExpression;
import org.multijava.mjc.CMethod;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JNullLiteral;
import org.multijava.mjc.JThisExpression;
import org.multijava.util.compiler.TokenReference;

import soot.Body;
import soot.BodyTransformer;
import soot.PatchingChain;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.jimple.IdentityStmt;
import soot.jimple.Jimple;
import soot.jimple.ReturnStmt;
import soot.jimple.ReturnVoidStmt;
import soot.jimple.Stmt;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JIfStmt;
import soot.jimple.toolkits.annotation.logic.Loop;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.tagkit.LineNumberTag;
import soot.toolkits.graph.BriefUnitGraph;

/**
 * Soot body transformer bound to a single JML source class; every body it transforms is matched
 * against methods of that class, so it must only be run on bodies of the corresponding Java class.
 */
public class JmlSpecToSootTransformer extends BodyTransformer {
	/**
	 * Source of class invariants, non-null field invariants and the per-method JML specs used for
	 * every transformed body.
	 */
	final private JmlSourceClass jmlsc;

	public JmlSpecToSootTransformer(JmlSourceClass jmlsc) {
		this.jmlsc = jmlsc;
	}

	/**
	 * Returns the first unit that is not an IdentityStmt, so the assume lands after the
	 * this/parameter bindings. If every unit is an identity statement, it falls back to the first
	 * unit.
	 */
	private Unit firstNonSpecialUnit(Body body) {
		for (Unit unit : body.getUnits()) {
			if (!(unit instanceof IdentityStmt))
				return unit;
		}
		return body.getUnits().getFirst();
	}

	/**
	 * Puts an invariant assert on each edge that leaves the loop, so the invariant is checked
	 * whenever control exits. The assert must sit only on the exit edge, so any other unit that
	 * ends up flowing into it is rerouted to where the exit originally led.
	 */
	private List<AssertStmt> insertExitLoop(SootMethod method, List<JExpression> invariantExprs, Stmt head,
			List<Stmt> loopExits, List<Stmt> loopStatements) {
		List<AssertStmt> result = new ArrayList<AssertStmt>();

		// The out-of-loop successor of each exit, computed before any insertion because inserting
		// asserts changes what getSuccOf returns.
		Map<Unit, Unit> exit2Succ = new HashMap<Unit, Unit>();

		PatchingChain<Unit> units = method.retrieveActiveBody().getUnits();

		for (Unit exit : loopExits)
			if (exit instanceof JIfStmt) {
				JIfStmt real = (JIfStmt) exit;
				// A conditional exit whose jump target stays inside the loop leaves the loop by
				// falling through; otherwise its jump target is the way out.
				if (loopStatements.contains(real.getTarget()))
					exit2Succ.put(exit, units.getSuccOf(exit));
				else
					exit2Succ.put(exit, ((JIfStmt) exit).getTarget());
			} else if (exit instanceof JGotoStmt) {
				exit2Succ.put(exit, ((JGotoStmt) exit).getTarget());
			} else {
				exit2Succ.put(exit, units.getSuccOf(exit));
			}
		// Each assert carries only the loop invariants, in the fourth list of the specification;
		// the class, field and method condition lists stay empty.
		for (Unit exit : loopExits) {
			// new assert stmt
			IJProgramSpecification loopInvs = new IJProgramSpecification(Collections.emptyList(),
					Collections.emptyList(), Collections.emptyList(), invariantExprs);
			AssertStmt stmt = new AssertStmt(method, loopInvs);
			result.add(stmt);
			// insert stmt
			if (exit instanceof JIfStmt) {
				JIfStmt real = (JIfStmt) exit;
				if (loopStatements.contains(real.getTarget()))
					units.insertAfter(stmt, real);
				else {
					// The exit edge here is the jump, so the assert goes in front of the target
					// and the jump is pointed at it, leaving the exit's fall-through untouched.
					units.insertBefore(stmt, real.getTarget());
					real.setTarget(stmt);
				}
			} else if (exit instanceof JGotoStmt) {
				JGotoStmt real = (JGotoStmt) exit;
				units.insertBefore(stmt, real.getTarget());
				real.setTarget(stmt);
			} else
				units.insertAfter(stmt, exit);
			// disconnect all non-exit pred to assert stmt and redirect it to
			// exit succ
			for (Unit wrongPred : new BriefUnitGraph(method.retrieveActiveBody()).getPredsOf(stmt)) {
				// The unit graph is rebuilt after each insertion, and any predecessor of the
				// assert other than this exit, such as the unit that used to fall through into the
				// target, must skip it and go straight to the exit's saved successor.
				if (!wrongPred.equals(exit)) {
					Unit correctSucc = exit2Succ.get(exit);
					Unit wrongSucc = stmt;

					if (wrongPred instanceof JIfStmt) {
						JIfStmt real = (JIfStmt) wrongPred;
						if (real.getTarget().equals(wrongSucc))
							real.setTarget(correctSucc);
						else {
							// The if's fall-through reaches the assert, so a goto to the saved
							// successor is placed between them.
							units.insertAfter(new JGotoStmt(correctSucc), real);
						}
					} else if (wrongPred instanceof JGotoStmt) {
						JGotoStmt real = (JGotoStmt) wrongPred;
						real.setTarget(correctSucc);
					} else {
						units.insertAfter(new JGotoStmt(correctSucc), wrongPred);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Puts an invariant assert on every edge entering the loop head from outside, so the invariant
	 * is checked before the first iteration. Predecessors of the head inside the loop (back edges)
	 * are then rerouted so they bypass these new asserts and still reach the head directly.
	 */
	private List<AssertStmt> insertInitLoop(SootMethod method, List<JExpression> invariantExprs, Stmt head,
			List<Stmt> loopExits, List<Stmt> loopStatements) {
		List<AssertStmt> result = new ArrayList<>();

		// The predecessors are taken from one graph built before any insertion, so the
		// classification into entry and back edges reflects the original body.
		List<Unit> unitsBeforeHead = new BriefUnitGraph(method.retrieveActiveBody()).getPredsOf(head);
		List<Unit> otherPreds = new ArrayList<>();
		// Predecessors that belong to the loop are the back edges, kept aside for the rerouting
		// pass below.
		for (Unit pred : unitsBeforeHead)
			if (loopStatements.contains(pred))
				otherPreds.add(pred);
		PatchingChain<Unit> units = method.retrieveActiveBody().getUnits();
		for (Unit pred : unitsBeforeHead)
			if (!loopStatements.contains(pred)) {
				IJProgramSpecification loopInvs = new IJProgramSpecification(Collections.emptyList(),
						Collections.emptyList(), Collections.emptyList(), invariantExprs);
				AssertStmt stmt = new AssertStmt(method, loopInvs);
				result.add(stmt);

				if (pred instanceof JIfStmt) {
					JIfStmt real = (JIfStmt) pred;
					// If the if's jump target is outside the loop, its edge to the head is the
					// fall-through, so the assert is inserted right after it; otherwise the jump
					// goes to the head and is redirected to an assert placed in front of it.
					if (!loopStatements.contains(real.getTarget()))
						units.insertAfter(stmt, real);
					else {
						units.insertBefore(stmt, real.getTarget());
						real.setTarget(stmt);
					}
				} else if (pred instanceof JGotoStmt) {
					JGotoStmt real = (JGotoStmt) pred;
					units.insertBefore(stmt, real.getTarget());
					real.setTarget(stmt);
				} else
					units.insertAfter(stmt, pred);
			}
		// Inserting an assert directly before the head can capture back edges that jumped to or
		// fell through into the head; this pass points them at the head again. Any goto it creates
		// is added to loopStatements, which the exit and step passes later read.
		for (Unit pred : otherPreds)
			if (pred instanceof JIfStmt) {
				JIfStmt real = (JIfStmt) pred;
				// Example: a back-edge if whose target was head now targets an entry assert
				// inserted before head, so it is retargeted to head.
				if (result.contains(real.getTarget()))
					real.setTarget(head);
				else if (result.contains(units.getSuccOf(real))) {
					Stmt gotoStmt = Jimple.v().newGotoStmt(head);
					units.insertAfter(gotoStmt, real);
					loopStatements.add(gotoStmt);
				}
			} else if (pred instanceof JGotoStmt) {
				JGotoStmt real = (JGotoStmt) pred;
				if (!real.getTarget().equals(head))
					real.setTarget(head);
			} else {
				// A non-branching back edge whose next unit is no longer the head (an entry assert
				// now sits between) gets an explicit goto to the head.
				if (!units.getSuccOf(pred).equals(head)) {
					Stmt gotoStmt = Jimple.v().newGotoStmt(head);
					units.insertAfter(gotoStmt, pred);
					loopStatements.add(gotoStmt);
				}
			}
		return result;
	}

	/**
	 * For each loop that has JML invariants, runs the entry, exit and step insertions in that
	 * order on the same mutable copies of the loop's exits and statements, so gotos and asserts
	 * added to loopStatements by earlier steps are seen by later ones. Returns every assert
	 * inserted across all loops.
	 */
	private List<AssertStmt> insertLoopInvariantStmt(JmlSourceMethod jmlsm, SootMethod method) {
		Map<Loop, List<JExpression>> loopInvariants = JMLUtil.findJmlLoopInvariants(jmlsm, method);
		List<AssertStmt> insertedAssertStmts = new ArrayList<AssertStmt>();
		// Loops come from a LoopFinder run on the current body; when not in Unrolling mode this
		// body has already been reshaped by the postcondition step.
		for (Loop loop : loopInvariants.keySet()) {
			List<JExpression> invariantExprs = loopInvariants.get(loop);

			Stmt head = loop.getHead();
			List<Stmt> loopExits = new ArrayList<Stmt>(loop.getLoopExits());
			// Copies are needed because the insert methods add new units to loopStatements.
			List<Stmt> loopStatements = new ArrayList<Stmt>(loop.getLoopStatements());

			// 1. insert loop invariant assert stmt to init loop
			insertedAssertStmts.addAll(insertInitLoop(method, invariantExprs, head, loopExits, loopStatements));
			// 2. insert loop invariant assert stmt for each exit of the loop
			insertedAssertStmts.addAll(insertExitLoop(method, invariantExprs, head, loopExits, loopStatements));
			// 3. insert loop invariant assert stmt for each step of the loop
			insertedAssertStmts.addAll(insertStepLoop(method, invariantExprs, head, loopExits, loopStatements));
		}
		return insertedAssertStmts;
	}

	/**
	 * Builds the postcondition assert from class invariants, non-null field invariants and ensures
	 * clauses, with no loop invariants, and places it once near the end of the body. Helper and
	 * static methods get no class or field invariants. The spec is also stored as the method's
	 * postcondition in MethodContracts.
	 */
	private AbstractInspectJStmt insertPostConditionStmt(JmlSourceMethod jmlsm, SootMethod method) {
		// TODO: add checking of static field invariants
		List<JExpression> classInvariants = JMLUtil.isHelper(jmlsm) || JMLUtil.isStatic(jmlsm) ? Collections.EMPTY_LIST
				: JMLUtil.findJmlClassInvariants(jmlsc);
		List<JExpression> fieldInvariants = JMLUtil.isHelper(jmlsm) || JMLUtil.isStatic(jmlsm) ? Collections.EMPTY_LIST
				: JMLUtil.findJmlFieldInvariants(jmlsc);
		List<JExpression> postConditions = JMLUtil.findJmlMethodPostConditions(jmlsm);
		IJProgramSpecification postCond = new IJProgramSpecification(classInvariants, fieldInvariants, postConditions,
				Collections.emptyList());

		// These two body transformers run before the assert is placed because placement depends
		// only on the body's last unit.
		new SwitchToIfElseTransformer().transform(method.retrieveActiveBody());
		new MergeMethodExitNodesTransformer().transform(method.retrieveActiveBody());
		// The entry-method flag compares names case-insensitively, so every overload with the
		// configured name is flagged.
		AssertStmt stmt = new AssertStmt(method, postCond);
		if (method.getName().equalsIgnoreCase(InspectJConfigure.getInstance().getMethodName()))
			stmt.setEntryMethod(true);

		insertStmtSecondFromLast(method.retrieveActiveBody(), stmt);
		// add to method as well
		MethodContracts.setPostCond(method, postCond);
		return stmt;
	}

	/**
	 * Builds the precondition assume from class invariants, non-null field invariants and requires
	 * clauses, with helper and static methods again skipping the invariants. It is inserted after
	 * the identity statements and stored as the method's precondition in MethodContracts.
	 */
	private AbstractInspectJStmt insertPreConditionStmt(JmlSourceMethod jmlsm, SootMethod method) {
		// for virtual call do we also need to check class invariants?
		// TODO: add checking of static field invariants
		List<JExpression> classInvariants = JMLUtil.isHelper(jmlsm) || JMLUtil.isStatic(jmlsm) ? Collections.EMPTY_LIST
				: JMLUtil.findJmlClassInvariants(jmlsc);
		List<JExpression> fieldInvariants = JMLUtil.isHelper(jmlsm) || JMLUtil.isStatic(jmlsm) ? Collections.EMPTY_LIST
				: JMLUtil.findJmlFieldInvariants(jmlsc);
		List<JExpression> preConditions = JMLUtil.findJmlMethodPreConditions(jmlsm);

		IJProgramSpecification preCond = new IJProgramSpecification(classInvariants, fieldInvariants, preConditions,
				Collections.emptyList());
		AssumeStmt stmt = new AssumeStmt(method, preCond);

		if (method.getName().equalsIgnoreCase(InspectJConfigure.getInstance().getMethodName()))
			stmt.setEntryMethod(true);

		// Inserting before the first non-identity unit keeps the this and parameter bindings at
		// the top of the body, ahead of the assume.
		method.retrieveActiveBody().getUnits().insertBefore(stmt,
				firstNonSpecialUnit(method.retrieveActiveBody()));
		// add to method as well
		MethodContracts.setPreCond(method, preCond);
		return stmt;
	}

	/**
	 * Puts an invariant assert on each back edge into the loop head, so the invariant is checked
	 * after every iteration. Each inserted assert, and any goto created with it, is added to
	 * loopStatements. Predecessors are read from a graph built once before any insertion.
	 */
	private List<AssertStmt> insertStepLoop(SootMethod method, List<JExpression> invariantExprs, Stmt head,
			List<Stmt> loopExits, List<Stmt> loopStatements) {
		List<AssertStmt> result = new ArrayList<>();
		// Predecessors of the head that lie inside the loop are exactly the back edges handled
		// here.
		List<Unit> unitsBeforeHead = new BriefUnitGraph(method.retrieveActiveBody()).getPredsOf(head);
		for (Unit pred : unitsBeforeHead)
			if (loopStatements.contains(pred)) {
				IJProgramSpecification loopInvs = new IJProgramSpecification(Collections.emptyList(),
						Collections.emptyList(), Collections.emptyList(), invariantExprs);
				AssertStmt stmt = new AssertStmt(method, loopInvs);
				result.add(stmt);
				PatchingChain<Unit> units = method.retrieveActiveBody().getUnits();
				if (pred instanceof JIfStmt) {
					JIfStmt real = (JIfStmt) pred;
					// When the if does not jump to the head, its back edge is the fall-through, so
					// the assert simply follows it.
					if (!real.getTarget().equals(head)) {
						units.insertAfter(stmt, real);
						loopStatements.add(stmt);
					} else {
						// Trace for an if jumping to head, with X as its old next unit: the chain
						// becomes if, goto X, assert, goto head, X, with the if now jumping to the
						// assert. The taken branch checks the invariant and returns to head, while
						// the fall-through still reaches X.
						Unit oldTarget = real.getTarget();
						units.insertAfter(stmt, real);
						real.setTarget(stmt);

						Stmt gotoStmt = new JGotoStmt(oldTarget);
						units.insertAfter(gotoStmt, stmt);
						// the fall-through keeps its old successor
						units.insertAfter(new JGotoStmt(units.getSuccOf(gotoStmt)), real);

						loopStatements.add(stmt);
						loopStatements.add(gotoStmt);
					}
				} else if (pred instanceof JGotoStmt) {
					// A goto back edge is pointed at the new assert, which is followed by a goto
					// to the old target, so the unit that used to follow the goto is never reached
					// by falling through.
					JGotoStmt real = (JGotoStmt) pred;
					Unit oldTarget = real.getTarget();
					units.insertAfter(stmt, real);
					real.setTarget(stmt);

					Stmt gotoStmt = new JGotoStmt(oldTarget);
					units.insertAfter(gotoStmt, stmt);
					loopStatements.add(stmt);
					loopStatements.add(gotoStmt);
				} else {
					// Any other predecessor falls through into the head, so the assert placed
					// right after it lies on that edge.
					units.insertAfter(stmt, pred);
					loopStatements.add(stmt);
				}
			}
		return result;
	}

	/**
	 * Places the assert just before a final return. If the body ends in some other unit, such as a
	 * throw, the assert is appended after it and followed by a nop.
	 */
	private void insertStmtSecondFromLast(Body body, Stmt stmt) {
		// assert post condition before the final return statement
		if (body.getUnits().getLast() instanceof ReturnStmt
				|| body.getUnits().getLast() instanceof ReturnVoidStmt) {
			body.getUnits().insertBefore(stmt, body.getUnits().getLast());
		} else { // method terminated with an exception
			body.getUnits().insertAfter(stmt, body.getUnits().getLast());
			body.getUnits().insertAfter(Jimple.v().newNopStmt(), stmt);
		}
	}

	/**
	 * Order matters: the precondition goes in first, then the postcondition (whose step reshapes
	 * the body), and only then loop invariants, whose LoopFinder sees the reshaped body. In
	 * Unrolling mode no postcondition is inserted, and the assume's mapped statement is set to
	 * null.
	 */
	@Override
	protected void internalTransform(Body body, String phase, Map options) {
		// Matches the Soot method to its JML counterpart by name and parameter type names; it
		// throws InspectJException if no method of that name exists.
		JmlSourceMethod jmlsm = JMLUtil.finJmlSourceMethod(jmlsc, body.getMethod().getName(),
				body.getMethod().getParameterTypes());
		AbstractInspectJStmt assumeStmt = insertPreConditionStmt(jmlsm, body.getMethod());
		AbstractInspectJStmt assertStmt = null;
		if (!InspectJConfigure.getInstance().getRunMode().equals(InspectJRunMode.Unrolling)) {
			// when InspectJ has loop unrolling, no need to check post-condition
			assertStmt = insertPostConditionStmt(jmlsm, body.getMethod());
			assertStmt.setMappedStmt(assumeStmt);
		}
		assumeStmt.setMappedStmt(assertStmt);
		// method modifies
		MethodContracts.setModifies(body.getMethod(), JMLUtil.findJmlMethodAssignables(jmlsm));

		// Every loop-invariant assert is mapped to the method's precondition assume.
		if (InspectJConfigure.getInstance().isCheckLoopInv()) {
			List<AssertStmt> loopAssertStmts = insertLoopInvariantStmt(jmlsm, body.getMethod());
			for (AssertStmt s : loopAssertStmts)
				s.setMappedStmt(assumeStmt); // define mapping loop vs.
												// precondition assume
		}
	}

	/**
	 * Static helpers that pull expressions out of the JML (MultiJava) AST and map loop invariants
	 * onto Soot loops.
	 */
	private static class JMLUtil {

		/**
		 * Collects the predicate expression of each combined invariant of the class. A source
		 * class whose AST is not a JmlClassDeclaration is rejected with
		 * UnsupportedOperationException.
		 */
		private static List<JExpression> findJmlClassInvariants(JmlSourceClass jmlsc) {
			JmlMemberDeclaration ast = jmlsc.getAST();
			if (!(ast instanceof JmlClassDeclaration))
				throw new UnsupportedOperationException(ast.stringRepresentation());
			List<JExpression> exps = new ArrayList<JExpression>();
			for (JmlInvariant inv : ((JmlClassDeclaration) ast).combinedInvariants()) {
				exps.add(inv.predicate().specExpression().expression());
			}
			return exps;
		}

		/**
		 * Builds one inequality expression per JML source field declared non-null, with the field
		 * accessed through a synthesized this expression carrying no source position. Fields that
		 * are not JmlSourceField, or that are not declared non-null, contribute nothing.
		 */
		private static List<JExpression> findJmlFieldInvariants(JmlSourceClass jmlsc) {
			List<JExpression> fields = new ArrayList<>();
			for (Object f : jmlsc.fields()) {
				if (f instanceof JmlSourceField) {
					JmlSourceField jmlField = (JmlSourceField) f;
					if (jmlField.isDeclaredNonNull()) {
						JThisExpression thisExpr = new JThisExpression(TokenReference.NO_REF, jmlField.owner());
						JClassFieldExpression fieldExpr = new JClassFieldExpression(TokenReference.NO_REF, thisExpr,
								jmlField.getIdent());
						fieldExpr.setField(jmlField.getField());
						fieldExpr.setType(jmlField.getType());
						// operator code 19: this.field != null
						fields.add(new JEqualityExpression(TokenReference.NO_REF, 19, fieldExpr,
							new JNullLiteral(TokenReference.NO_REF)));
					}
				}
			}
			return fields;
		}

		/**
		 * The visitor collects invariants keyed by integers, which mapLoopInvsToSootUnit compares
		 * with the line number tagged on each Soot loop head.
		 */
		private static Map<Loop, List<JExpression>> findJmlLoopInvariants(JmlSourceMethod jmlsm, SootMethod method) {
			JmlLoopInvMjcVisitor visitor = new JmlLoopInvMjcVisitor();
			jmlsm.body().accept(visitor); // traverse method body
			Map<Integer, List<JExpression>> loopInvs = visitor.getLoopInvs();
			return mapLoopInvsToSootUnit(loopInvs, method);
		}

		/**
		 * Flattens the assignable clauses of all spec cases, both plain general cases and the
		 * general case inside heavyweight specs, into one list. Only store refs that are
		 * JmlStoreRefExpression contribute, and a method without a combined spec yields an empty
		 * list.
		 */
		private static List<JExpression> findJmlMethodAssignables(JmlSourceMethod jmlsm) {

			List<JExpression> results = new ArrayList<>();
			if (jmlsm.getAST().getCombinedSpecification() == null)
				return results;
			for (JmlSpecCase specCase : jmlsm.getAST().getCombinedSpecification().specCases()) {
				if (specCase instanceof JmlGeneralSpecCase) {
					JmlGeneralSpecCase generalCase = (JmlGeneralSpecCase) specCase;
					if (generalCase.hasSpecBody())
						for (JmlSpecBodyClause clause : generalCase.specBody().specClauses())
							if (clause instanceof JmlAssignableClause)
								for (JmlStoreRef storeRef : ((JmlAssignableClause) clause).storeRefs())
									if (storeRef instanceof JmlStoreRefExpression) {
										results.add(((JmlStoreRefExpression) storeRef).expression());
									}
				} else if (specCase instanceof JmlHeavyweightSpec) {
					JmlHeavyweightSpec heavySpec = (JmlHeavyweightSpec) specCase;
					JmlGeneralSpecCase generalCase = heavySpec.specCase();
					if (generalCase.hasSpecBody())
						for (JmlSpecBodyClause clause : generalCase.specBody().specClauses())
							if (clause instanceof JmlAssignableClause)
								for (JmlStoreRef storeRef : ((JmlAssignableClause) clause).storeRefs())
									if (storeRef instanceof JmlStoreRefExpression) {
										results.add(((JmlStoreRefExpression) storeRef).expression());
									}

				}
			}
			return results;
		}

		/**
		 * Gathers the ensures expressions of every spec case into one flat list, ignoring which
		 * case they came from; no combined spec yields an empty list.
		 */
		private static List<JExpression> findJmlMethodPostConditions(JmlSourceMethod jmlsm) {

			List<JExpression> results = new ArrayList<>();
			if (jmlsm.getAST().getCombinedSpecification() == null)
				return results;
			for (JmlSpecCase specCase : jmlsm.getAST().getCombinedSpecification().specCases()) {
				if (specCase instanceof JmlGeneralSpecCase) {
					JmlGeneralSpecCase generalCase = (JmlGeneralSpecCase) specCase;
					if (generalCase.hasSpecBody())
						for (JmlSpecBodyClause clause : generalCase.specBody().specClauses())
							if (clause instanceof JmlEnsuresClause)
								results.add(((JmlEnsuresClause) clause).predOrNot().specExpression().expression());
				} else if (specCase instanceof JmlHeavyweightSpec) {
					JmlHeavyweightSpec heavySpec = (JmlHeavyweightSpec) specCase;
					JmlGeneralSpecCase generalCase = heavySpec.specCase();
					if (generalCase.hasSpecBody())
						for (JmlSpecBodyClause clause : generalCase.specBody().specClauses())
							if (clause instanceof JmlEnsuresClause)
								results.add(((JmlEnsuresClause) clause).predOrNot().specExpression().expression());
				}
			}
			return results;
		}

		/**
		 * Reads requires clauses from each spec case's header, for general and heavyweight cases
		 * alike, merging all cases into one list.
		 */
		private static List<JExpression> findJmlMethodPreConditions(JmlSourceMethod jmlsm) {
			// pre-condition is conjunction of requires clauses
			List<JExpression> results = new ArrayList<>();
			if (jmlsm.getAST().getCombinedSpecification() == null)
				return results;
			for (JmlSpecCase specCase : jmlsm.getAST().getCombinedSpecification().specCases()) {
				if (specCase instanceof JmlGeneralSpecCase) {
					JmlGeneralSpecCase generalCase = (JmlGeneralSpecCase) specCase;
					if (generalCase.hasSpecHeader())
						for (JmlRequiresClause requiresClause : generalCase.specHeader())
							results.add(requiresClause.predOrNot().specExpression());
				} else if (specCase instanceof JmlHeavyweightSpec) {
					JmlHeavyweightSpec heavySpec = (JmlHeavyweightSpec) specCase;
					JmlGeneralSpecCase generalCase = heavySpec.specCase();
					if (generalCase.hasSpecHeader())
						for (JmlRequiresClause requiresClause : generalCase.specHeader())
							results.add(requiresClause.predOrNot().specExpression());
				}
			}
			return results;
		}

		/**
		 * Example: for a Soot method foo(String) and JML overloads foo(int) then foo(String),
		 * foo(int) is held first as a fallback, then foo(String) matches on every type name,
		 * replaces it and ends the search.
		 */
		public static JmlSourceMethod finJmlSourceMethod(JmlSourceClass jmlsc, String name, List<Type> parameterTypes) {
			JmlSourceMethod result = null;
			ArrayList<CMethod> cmethods = new ArrayList<>();
			jmlsc.getAllMethods(cmethods);
			// the overload with the same parameter types, else the first method of that name
			for (CMethod cmethod : cmethods)
				if (cmethod instanceof JmlSourceMethod && cmethod.ident().equals(name)) {
					// Parameter counts must agree before type names are compared one by one
					// through Names.typeName on both sides.
					boolean sameParameters = cmethod.parameters().length == parameterTypes.size();
					for (int i = 0; sameParameters && i < parameterTypes.size(); i++)
						sameParameters = Names.typeName(cmethod.parameters()[i].staticType())
								.equals(Names.typeName(parameterTypes.get(i)));
					if (result == null || sameParameters)
						result = (JmlSourceMethod) cmethod;
					if (sameParameters)
						break;
				}
			if (result == null)
				throw new InspectJException(String.format("cannot find JML method %s", name));
			return result;
		}

		/**
		 * Reads the source line from the unit's LineNumberTag, returning -1 when the unit has
		 * none.
		 */
		private static int getSootLine(Unit head) {
			if (head.hasTag("LineNumberTag")) {
				LineNumberTag sootTag = (LineNumberTag) head.getTag("LineNumberTag");
				return sootTag.getLineNumber();
			}
			return -1;
		}

		private static boolean isHelper(JmlSourceMethod jmlsm) {
			// modifier bit of the JML helper modifier
			if ((jmlsm.modifiers() & 33554432L) != 0)
				return true;
			return false;
		}

		private static boolean isStatic(JmlSourceMethod jmlsm) {
			return jmlsm.isStatic();
		}

		/**
		 * Runs Soot's LoopFinder on the method's active body and keeps only loops whose head line
		 * is a key in loopInvs. Loops with no such key get no entry, and two loops whose heads
		 * share a line each receive their own copy of the same invariants.
		 */
		private static Map<Loop, List<JExpression>> mapLoopInvsToSootUnit(Map<Integer, List<JExpression>> loopInvs,
				SootMethod method) {
			Map<Loop, List<JExpression>> result = new HashMap<Loop, List<JExpression>>();
			// Loop Invariant
			LoopFinder loopFinder = new LoopFinder();
			loopFinder.transform(method.retrieveActiveBody());
			Collection<Loop> loops = loopFinder.getLoops(method.retrieveActiveBody());
			for (Loop loop : loops) {
				Unit head = loop.getHead();
				int sootLine = getSootLine(head);
				if (loopInvs.containsKey(sootLine)) {
					List<JExpression> expr = new ArrayList<JExpression>(loopInvs.get(sootLine));
					result.put(loop, expr);
				}
			}
			return result;
		}
	}
}
