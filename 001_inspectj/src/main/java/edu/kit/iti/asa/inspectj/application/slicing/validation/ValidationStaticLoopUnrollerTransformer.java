/*
 * Unrolls loops in a Soot Jimple body. Each pass takes one loop, lays copies of its statements
 * after the back jump and rewires each copy's branches so that its back edge enters the next copy.
 * The last copy flows into a cloned head-to-exit prefix, then a SwapCondStmt holding the condition
 * for staying in the loop, then a goto to the exit's target. The calls run in this order:
 * internalTransform sets body and maxSize, unroll picks each loop, insertClonees copies,
 * updateConnection wires each copy, and swapCondition builds the tail and redirects recorded back
 * edges. The per-loop maps are instance fields that insertClonees resets, while headToLoopBody is
 * static and keeps growing across bodies.
 */
package edu.kit.iti.asa.inspectj.application.slicing.validation;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Constant;
import soot.jimple.EqExpr;
import soot.jimple.GotoStmt;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.jimple.internal.AbstractBinopExpr;
import soot.jimple.internal.AbstractJimpleIntBinopExpr;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JEqExpr;
import soot.jimple.internal.JGeExpr;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JGtExpr;
import soot.jimple.internal.JIfStmt;
import soot.jimple.internal.JLeExpr;
import soot.jimple.internal.JLtExpr;
import soot.jimple.internal.JNeExpr;
import soot.jimple.toolkits.annotation.logic.Loop;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.toolkits.graph.BriefUnitGraph;

public class ValidationStaticLoopUnrollerTransformer extends BodyTransformer {

	// Loop body units (including their clones), keyed by the loop's first exit
	public static HashMap<Unit, ArrayList> headToLoopBody = new HashMap<Unit, ArrayList>();

	private final HashMap<Unit, Unit> currClone2Old = new HashMap<Unit, Unit>();
	/**
	 * Heads in the order they were recorded: the original head, then one cloned head per copy;
	 * position i is paired with entry i+1 of old2Clones for the head.
	 */
	private final ArrayList<Unit> heads = new ArrayList<Unit>();

	/**
	 * Each original loop unit mapped to its list: the unit itself at index 0, one clone per copy,
	 * and possibly a tail clone added by swapCondition.
	 */
	private final HashMap<Unit, ArrayList<Unit>> old2Clones = new HashMap<Unit, ArrayList<Unit>>();

	/**
	 * Original unit to its clone in the copy being built; cleared at the start of each copy.
	 */
	private final HashMap<Unit, Unit> old2CurrClone = new HashMap<Unit, Unit>();

	private final ArrayList<Unit> originUnitPointingToHead = new ArrayList<Unit>();

	/**
	 * Successors of each original loop unit, recorded before any clone or goto is inserted so that
	 * updateConnection sees the unmodified graph.
	 */
	private final HashMap<Unit, ArrayList<Unit>> succsOfUnit = new HashMap<Unit, ArrayList<Unit>>();
	/**
	 * Maps a head (original or cloned) to the units that jump or fall into it; swapCondition later
	 * sends them to the next head.
	 */
	private final HashMap<Unit, ArrayList<Unit>> unitsPointingToHead = new HashMap<Unit, ArrayList<Unit>>();

	int op = 0;

	/**
	 * Walks back along a chain of units with exactly one predecessor each. It returns the result
	 * of the first assignment to op1 it meets: true only when that assignment's right side is a
	 * Constant. It stops with false at a merge point or at the entry.
	 */
	private boolean constant(BriefUnitGraph graph, Unit unit, Value op1) {
		if (graph.getPredsOf(unit).size() <= 1 && (graph.getPredsOf(unit).size() != 0)) {
			if (graph.getPredsOf(unit).get(0) instanceof JAssignStmt){
				JAssignStmt stmt = (JAssignStmt) graph.getPredsOf(unit).get(0);
				if (stmt.getLeftOp().equivTo(op1)){
					return stmt.getRightOp() instanceof Constant;
				}
				
			}
			return constant(graph, graph.getPredsOf(unit).get(0), op1);
		} else {
			return false;
		}
	}

	/**
	 * Repeats the walk done by constant without checking predecessor counts, so it must only be
	 * called after constant returned true; the constant's printed text is parsed as an int, and
	 * NumberFormatException propagates to unroll.
	 */
	private int getConstant(BriefUnitGraph graph, Unit unit, Value op1) {

		Unit pred = graph.getPredsOf(unit).get(0);
		if (!(pred instanceof JAssignStmt && ((JAssignStmt) pred).getLeftOp().equivTo(op1)))
			return getConstant(graph, pred, op1); // the assignment that constant found lies further up
		JAssignStmt stmt = (JAssignStmt) pred;
		return Integer.parseInt(stmt.getRightOp().toString());
	}

	/**
	 * Follows the first listed successor from the head and returns the first unit that is both a
	 * loop exit and an if; returns null if the walk leaves the loop first.
	 */
	private Unit getFirstExit(MyLoop loop) {
		Unit curr = loop.head;
		while (loop.loopStmts.contains((Stmt) curr)) {
			BriefUnitGraph graph = new BriefUnitGraph(this.body);
			if (loop.exits.contains((Stmt) curr) && (curr instanceof JIfStmt)) {
				return curr;
			}
			curr = graph.getSuccsOf(curr).get(0);
		}
		return null;
	}

	/**
	 * Runs LoopFinder afresh on the current body and wraps the first loop in the returned
	 * collection's iteration order; null means no loop remains, which ends unroll.
	 */
	private MyLoop getLoop() {
		LoopFinder loopFinder = new LoopFinder();
		loopFinder.transform(this.body);
		Collection<Loop> loops = loopFinder.getLoops(this.body);
		Collection<Stmt> exits;

		if (loops.isEmpty())
			return null;

		ArrayList<MyLoop> sortedLoops = new ArrayList<MyLoop>();
		for (Loop loop : loops) {
			exits = loop.getLoopExits();

			// HashMap to store the exits and the associated exit's targets
			HashMap<Stmt, Collection<Stmt>> targets = new HashMap<Stmt, Collection<Stmt>>();
			for (Stmt stmt : exits) {
				targets.put(stmt, loop.targetsOfLoopExit(stmt));
			}

			MyLoop myLoop = new MyLoop(loop.getHead(), loop.getBackJumpStmt(),
					loop.getLoopStatements(), exits, targets);

			sortedLoops.add(myLoop);
		}

		if (sortedLoops.isEmpty()) {
			return null;
		}

		return sortedLoops.get(0);

	}

	/**
	 * Snapshot of one loop: head, back-jump statement, member statements, exits and each exit's
	 * targets, held in its own lists so later edits to the body don't change them.
	 */
	public class MyLoop {
		public Stmt head;
		public Stmt back;
		public ArrayList<Stmt> loopStmts;
		public ArrayList<Stmt> exits;
		public HashMap<Stmt, ArrayList<Stmt>> targets;

		public MyLoop() {
			loopStmts = new ArrayList<Stmt>();
			exits = new ArrayList<Stmt>();
			targets = new HashMap<Stmt, ArrayList<Stmt>>();
		}

		public MyLoop(Stmt head, Stmt back, List<Stmt> loopStmts, Collection<Stmt> exits,
				HashMap<Stmt, Collection<Stmt>> targets) {
			this.head = head;
			this.back = back;
			this.loopStmts = new ArrayList<Stmt>();
			this.exits = new ArrayList<Stmt>();
			this.targets = new HashMap<Stmt, ArrayList<Stmt>>();

			for (Stmt stmt : loopStmts) {
				this.loopStmts.add(stmt);
			}

			for (Stmt stmt : exits) {
				this.exits.add(stmt);
			}

			for (Stmt stmt : targets.keySet()) {
				ArrayList<Stmt> list = new ArrayList<Stmt>();
				for (Stmt trgt : targets.get(stmt)) {
					list.add(trgt);
				}
				this.targets.put(stmt, list);
			}
		}

		/**
		 * Clones every loop statement and expresses head, back, exits and targets through the
		 * old-to-new map; a target that is not a loop statement has no entry there and maps to
		 * null.
		 */
		@Override
		@SuppressWarnings("unchecked")
		public MyLoop clone() {
			MyLoop clone = new MyLoop();
			HashMap<Stmt, Stmt> old2new = new HashMap<Stmt, Stmt>();
			for (Stmt stmt : loopStmts) {
				Stmt copy = (Stmt) stmt.clone();
				old2new.put(stmt, copy);
				if (stmt.equals(head)) {
					clone.head = copy;
				}
				if (stmt.equals(back)) {
					clone.back = copy;
				}
				if (exits.contains(stmt)) {
					clone.exits.add(copy);
				}
				if (loopStmts.contains(stmt)) {
					clone.loopStmts.add(copy);
				}
			}

			for (Stmt stmt : targets.keySet()) {
				ArrayList<Stmt> newlist = new ArrayList<Stmt>();
				clone.targets.put(old2new.get(stmt), newlist);
				for (Stmt child : targets.get(stmt)) {
					newlist.add(old2new.get(child));
				}

			}
			return clone;
		}

	}

	/**
	 * Tags are copied so the clone keeps tags such as the CodeCoordinateTag; the clone is returned
	 * so callers can chain insertions.
	 */
	private Unit insertCloneAfter(Unit toClone, Unit node) {
		Unit clone = (Unit) toClone.clone();
		clone.addAllTagsOf(toClone);
		this.body.getUnits().insertAfter(clone, node);
		return clone;
	}

	/**
	 * Builds maxSize bodies in total: the original plus maxSize-1 copies, then the tail from
	 * swapCondition.
	 */
	@SuppressWarnings("unchecked")
	private void insertClonees(MyLoop loop, int maxSize, ArrayList<Unit> predUnits) {

		// State left over from an earlier loop or body must not leak into this one.
		this.unitsPointingToHead.clear();
		this.old2Clones.clear();
		this.heads.clear();
		this.originUnitPointingToHead.clear();
		this.succsOfUnit.clear();
		// With count starting at 1, the loop below runs maxSize-1 times; for maxSize 3: 1<3 and
		// 2<3 pass, 3<3 stops, giving two copies. For maxSize of 1 or less no copy is made.
		int count = 1;
		Unit last = loop.back;
		Unit otherExit;

		otherExit = getFirstExit(loop);

		ArrayList<Unit> list;

		// Records the original back-edge sources under the original head and seeds every
		// old2Clones list with the unit itself, which is why the next head is found at index+1.
		for (Unit unit : loop.loopStmts) {
			List<Unit> succlist = (new BriefUnitGraph(this.body)).getSuccsOf(unit);
			if ((succlist.contains(loop.head))) {

				if (this.unitsPointingToHead.containsKey(loop.head)) {
					(this.unitsPointingToHead.get(loop.head)).add(unit);
				} else {

					list = new ArrayList<Unit>();
					list.add(unit);
					this.unitsPointingToHead.put(loop.head, list);
					this.heads.add(loop.head);

				}
			}
			ArrayList<Unit> clones = new ArrayList<Unit>();
			clones.add(unit);
			this.old2Clones.put(unit, clones);
		}

		List<Unit> origlist = (new BriefUnitGraph(this.body)).getPredsOf(loop.head);
		for (Unit u : origlist) {
			if (loop.loopStmts.contains(u)) {
				this.originUnitPointingToHead.add(u);
			}
		}
		for (Unit unit : loop.loopStmts) {
			list = new ArrayList<Unit>();
			this.succsOfUnit.put(unit, list);
			for (Unit succ : (new BriefUnitGraph(this.body)).getSuccsOf(unit)) {
				this.succsOfUnit.get(unit).add(succ);
			}
		}
		// Append one copy of the loop body per additional iteration
		while (count++ < maxSize) {
			// Each copy is inserted after the previous one in loopStmts order, starting after the
			// back jump.
			this.old2CurrClone.clear();
			this.currClone2Old.clear();
			for (Unit unit : loop.loopStmts) {
				last = insertCloneAfter(unit, last);

				// Requires unroll to have created the list for this exit key beforehand.
				headToLoopBody.get(otherExit).add(last);

				this.old2CurrClone.put(unit, last);
				(this.old2Clones.get(unit)).add(last);
				this.currClone2Old.put(last, last);
			}
			// Clones still point at the original units until updateConnection retargets them.
			last = updateConnection(loop, last);
		}
		swapCondition(loop, last, otherExit,predUnits);
	}

	/**
	 * Tests whether the value's printed form parses as an int.
	 */
	boolean integer(Value value) {
		try {
			Integer.parseInt(value.toString());
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private Body body;

	private int maxSize;

	/**
	 * body must be set before unroll because every helper reads this.body; maxSize is the fallback
	 * copy count.
	 */
	protected void internalTransform(Body body, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		this.body = body;
		this.maxSize = InspectJConfigure.getInstance().getUnroll();

		this.unroll();
	}

	/**
	 * An if that branches to the old head is retargeted and a goto is simply retargeted. Any other
	 * unit reaches the head by falling through, so a goto to the new head is inserted after it.
	 */
	private void redirectUnitTohead(Unit pred, Unit oldHead, Unit newHead) {
		if (pred instanceof JIfStmt) {
			JIfStmt stmt = (JIfStmt) pred;
			if (stmt.getTarget().equals(oldHead)) {
				stmt.setTarget(newHead);
			} else {
				this.body.getUnits().insertAfter(Jimple.v().newGotoStmt(newHead), stmt);
			}
		} else if (pred instanceof JGotoStmt) {
			JGotoStmt stmt = (JGotoStmt) pred;
			stmt.setTarget(newHead);
		} else {
			this.body.getUnits().insertAfter(Jimple.v().newGotoStmt(newHead), pred);
		}
	}

	/**
	 * Trace for maxSize 3: old2Clones(head) ends as [h, h1, h2, tail] and heads as [h, h1, h2].
	 * Back edges into h go to h1, into h1 go to h2, and into h2 go to the tail, which is the
	 * cloned prefix's first unit or the new SwapCondStmt when head is the exit.
	 */
	private void swapCondition(MyLoop loop, Unit last, Unit otherExit,ArrayList<Unit> predUnits) {
		AbstractBinopExpr expr;
		Value leftValue, rigthValue;
		Unit finalHead = null;
	
		// Clone the units between the head and the first exit, without the exit itself
		if(!loop.head.equals(otherExit)){
			if(!predUnits.isEmpty()){	
				List<Unit> predsStmt = new ArrayList<Unit>();
				for(Unit unit : predUnits){
					
					Unit insertStmt = (Unit) unit.clone();
					insertStmt.addAllTagsOf(unit);
					predsStmt.add(insertStmt);	
					this.old2Clones.get(unit).add(insertStmt);
					
				}
				// The exit is the prefix's last unit and is dropped here because the SwapCondStmt
				// takes its place; each prefix unit must be a loop statement, as its old2Clones
				// list is used.
				predsStmt.remove(predsStmt.size()-1);
				this.body.getUnits().insertAfter(predsStmt, last);
				finalHead = predsStmt.get(0);
				last = predsStmt.get(predsStmt.size()-1);
			}
			
		}
		
		
		// Swap the condition
		JIfStmt stmt = (JIfStmt) otherExit;
		expr = (AbstractBinopExpr) stmt.getCondition();
		// A branch target outside the loop means a true condition leaves the loop, so the negated
		// condition is the one that keeps the loop going, e.g. i >= n becomes i < n; a target
		// inside the loop keeps the condition as is.
		if (!loop.loopStmts.contains(stmt.getTarget())) {	

			leftValue = expr.getOp1();
			rigthValue = expr.getOp2();
			
			if (expr instanceof JNeExpr)
				expr = (AbstractBinopExpr) Jimple.v().newEqExpr(leftValue, rigthValue);
			else if (expr instanceof JLtExpr)
				expr = (AbstractBinopExpr) Jimple.v().newGeExpr(leftValue, rigthValue);
			else if (expr instanceof JGtExpr)
				expr = (AbstractBinopExpr) Jimple.v().newLeExpr(leftValue, rigthValue);
			else if (expr instanceof JGeExpr)
				expr = (AbstractBinopExpr) Jimple.v().newLtExpr(leftValue, rigthValue);
			else if (expr instanceof JEqExpr)
				expr = (AbstractBinopExpr) Jimple.v().newNeExpr(leftValue, rigthValue);
			else if (expr instanceof JLeExpr)
				expr = (AbstractBinopExpr) Jimple.v().newGtExpr(leftValue, rigthValue);
			else {
				Logging.log(Level.INFO,expr.getClass().toString());
				throw new UnsupportedOperationException();
			}
		}
		
		// cloneIfNecessary keeps the new statement from sharing the original if's condition object
		// when it was not negated.
		SwapCondStmt newStmt = new SwapCondStmt(Jimple.cloneIfNecessary(expr));
		
		headToLoopBody.get(otherExit).add(newStmt);
		
		newStmt.addAllTagsOf(otherExit);
		this.body.getUnits().insertAfter(newStmt, last);
		// only single target of the exit node is supported no multi targets such in switch statements
		this.old2Clones.get(otherExit).add(newStmt);
		
		// Without a cloned prefix, the SwapCondStmt is what the last copy's back edges must reach.
		if(finalHead == null){
			finalHead = newStmt;
		}
		if (loop.targets.get(otherExit).size() > 1) {
			throw new UnsupportedOperationException("Multi-targets of one exit not supported yet: "
					+ loop.targets.get(otherExit));
		}
		// The goto after the SwapCondStmt sends control to the exit's single target.
		Unit target = (Unit) loop.targets.get(otherExit).toArray()[0];
		GotoStmt gotostmt = Jimple.v().newGotoStmt(target);
		this.body.getUnits().insertAfter(gotostmt, newStmt);

		// connect the units which pointit to loop.head with the cloned heads
		for (Unit head : this.heads) {
			// indexOf finds the position of the first equal entry, which matches the loop index
			// since each head is added once.
			int index = this.heads.indexOf(head);
			for (Unit pred : this.unitsPointingToHead.get(head)) {
				this.redirectUnitTohead(pred, head, this.old2Clones.get(loop.head).get(index + 1));
			}
		}
		
		// Every local defined in the loop gets an l == l expression, and its two boxes are
		// registered as a def and a use of the SwapCondStmt; the cast expects all defs in the loop
		// to be Locals.
		Set<Local> locals = new HashSet<Local>();
		for(Stmt s : loop.loopStmts) {
			for(ValueBox vb : s.getDefBoxes()) {
				locals.add((Local) vb.getValue());
			}
		}
		
		for(Local l : locals) {
			EqExpr e = Jimple.v().newEqExpr(l, l);
			newStmt.addMoreLoopExpr(e);
			newStmt.addDefBox(e.getOp1Box());
			newStmt.addUseBox(e.getOp2Box());
		}
	}
	
	/**
	 * Each pass unrolls one loop and searches the modified body again, stopping when getLoop finds
	 * none.
	 */
	public void unroll() {
		for (MyLoop loop = this.getLoop(); loop != null; loop = this.getLoop()) {
			
			int op1 = 0, op2 = 0, size = 0;

			Unit otherExit = getFirstExit(loop);
			// Seeded with the original statements before insertClonees appends clones and the
			// SwapCondStmt under the same key.
			headToLoopBody.put(otherExit, new ArrayList<Unit>());
			headToLoopBody.get(otherExit).addAll(loop.loopStmts);

			try {
				if (otherExit instanceof JIfStmt) {
					JIfStmt real = (JIfStmt) otherExit;
					Value cond = real.getCondition();
					// The trip-count estimate only applies to <, <=, >, >= on ints whose right
					// operand is an int literal.
					if ((cond instanceof JGeExpr || cond instanceof JGtExpr || cond instanceof JLeExpr || cond instanceof JLtExpr)
							&& cond instanceof AbstractJimpleIntBinopExpr) {

						AbstractJimpleIntBinopExpr expr = (AbstractJimpleIntBinopExpr) cond;

						BriefUnitGraph graph = new BriefUnitGraph(this.body);
						ArrayList<Unit> list = new ArrayList<Unit>();
						// Keeps the exit's predecessors from outside the loop; the estimate needs
						// exactly one such entry predecessor from which constant can trace op1.
						for (Unit unit : graph.getPredsOf(otherExit)) {
							if (loop.loopStmts.contains(unit)) {
								continue;
							}
							list.add(unit);

						}
						op2 = Integer.parseInt(expr.getOp2().toString());

						if (list.size() == 1) {
							Unit unit = list.get(0);
							if (this.constant(graph, unit, expr.getOp1())) {
								op1 = this.getConstant(graph, unit, expr.getOp1());

								// Example: i = 0 before the loop and the exit tests i >= 10, so
								// size = |1 + 10 - 0| = 11; with i < 10 it would be |10 - 0| = 10.
								if (cond instanceof JGeExpr) {
									size = Math.abs(1 + op2 - op1);
								}
								if (cond instanceof JGtExpr) {
									size = Math.abs(op2 - op1);
								}
								if (cond instanceof JLeExpr) {
									size = Math.abs(1 + op2 - op1);
								}
								if (cond instanceof JLtExpr) {
									size = Math.abs(op2 - op1);
								}
							}
						}
					}
				}

			} catch (NumberFormatException e) {
				// A right operand that isn't an int literal, such as a local, lands here.
				size = this.maxSize;
			}

			if (size == 0) {
				size = this.maxSize;
			}

			ArrayList<Unit> predUnits = new ArrayList<Unit>();
			Unit headExit = getFirstExit(loop);

			
			// When the head is not itself the exit, the units on the path from head to exit are
			// collected so swapCondition can reproduce them before the final condition.
			if (!loop.head.equals(headExit)) {
				BriefUnitGraph graph = new BriefUnitGraph(this.body);

				for (Unit unit : graph.getExtendedBasicBlockPathBetween(loop.head, headExit)) {
					predUnits.add(unit);
				}
			}

			CodeCoordinateTag pt = (CodeCoordinateTag) loop.head.getTag("CodeCoordinateTag");

			CodeCoordinate cc = null;
			if (pt != null) {
				cc = pt.getCodeCoordinate();
			}
			// The count passed to insertClonees comes from the configuration for the head's code
			// coordinate, which is null when the head carries no CodeCoordinateTag.
			size = InspectJConfigure.getInstance().getLoopUnroll(cc);

			this.insertClonees(loop, size, predUnits);

		}
	}

	/**
	 * Retargets the current copy's clones using the original successors. Edges to the head are
	 * only recorded so that swapCondition can point them at the next copy's head. Other in-loop
	 * edges go to the matching clone in this copy, and edges leaving the loop keep their original
	 * target.
	 */
	@SuppressWarnings("unchecked")
	private Unit updateConnection(MyLoop loop, Unit last) {
		for (Stmt node : loop.loopStmts) {
			if (node instanceof JIfStmt) {
				JIfStmt stmt = (JIfStmt) node;

				// A fall-through edge gets an explicit goto because the clone's physical successor
				// lies in this copy, not where the original's did.
				for (Unit out : this.succsOfUnit.get(node)) {
					if (loop.loopStmts.contains(out)) {

						if (stmt.getTarget().equals(out)) {

							if (out.equals(loop.head)) {
								if (this.unitsPointingToHead.containsKey(this.old2CurrClone.get(loop.head))) {
									(this.unitsPointingToHead.get(this.old2CurrClone.get(loop.head)))
											.add(this.old2CurrClone.get(node));
								} else {
									ArrayList<Unit> list = new ArrayList<Unit>();
									list.add(this.old2CurrClone.get(node));
									this.unitsPointingToHead.put(this.old2CurrClone.get(loop.head), list);
									this.heads.add(this.old2CurrClone.get(loop.head));
								}

							} else {
								((JIfStmt) this.old2CurrClone.get(stmt)).setTarget(this.old2CurrClone.get(out));
							}
						} else {
							if (out.equals(loop.head)) {
								if (this.unitsPointingToHead.containsKey(this.old2CurrClone.get(loop.head))) {
									(this.unitsPointingToHead.get(this.old2CurrClone.get(loop.head)))
											.add(this.old2CurrClone.get(node));
								} else {
									ArrayList<Unit> list = new ArrayList<Unit>();
									list.add(this.old2CurrClone.get(node));
									this.unitsPointingToHead.put(this.old2CurrClone.get(loop.head), list);
									this.heads.add(this.old2CurrClone.get(loop.head));
								}

							} else {
								this.body.getUnits().insertAfter(Jimple.v().newGotoStmt(this.old2CurrClone.get(out)),
										this.old2CurrClone.get(stmt));
							}
						}
					} else {
						// An exit taken by falling through needs a goto, since the unit after the
						// clone is the next clone, not the original exit target.
						if (stmt.getTarget().equals(out)) {
							((JIfStmt) this.old2CurrClone.get(stmt)).setTarget(out);
						} else {
							this.body.getUnits().insertAfter(Jimple.v().newGotoStmt(out), this.old2CurrClone.get(stmt));
						}
					}
				}

			} else if (node instanceof JGotoStmt) {

				// A goto's only successor is its target, so the recorded successors are not needed
				// here.
				JGotoStmt stmt = (JGotoStmt) node;
				if (loop.loopStmts.contains(stmt.getTarget())) {
					Stmt target = (Stmt) stmt.getTarget();
					if (target.equals(loop.head)) {
						if (this.unitsPointingToHead.containsKey(this.old2CurrClone.get(loop.head))) {
							(this.unitsPointingToHead.get(this.old2CurrClone.get(loop.head))).add(this.old2CurrClone
									.get(node));
						} else {
							ArrayList<Unit> list = new ArrayList<Unit>();
							list.add(this.old2CurrClone.get(node));
							this.unitsPointingToHead.put(this.old2CurrClone.get(loop.head), list);
							this.heads.add(this.old2CurrClone.get(loop.head));
						}
					} else {
						((JGotoStmt) this.old2CurrClone.get(stmt)).setTarget(this.old2CurrClone.get(target));
					}
				} else { // loop.loopstmts do NOT contain targets of a GoToStmt

					// The head is a loop statement, so a goto to the head should already have been
					// handled above; reaching the head here raises an error.
					Stmt target = (Stmt) stmt.getTarget();
					if (target.equals(loop.head)) {
						throw new RuntimeException(
								"target of if statement outside of loop block, and target of if statement is head");
					} else {
						((JGotoStmt) this.old2CurrClone.get(stmt)).setTarget(target);
					}
				}
			} else {
				// Plain statements fall through in the laid-out order, so only edges into the head
				// need recording.
				for (Unit out : this.succsOfUnit.get(node)) {
					if (out.equals(loop.head)) {
						if (this.unitsPointingToHead.containsKey(this.old2CurrClone.get(loop.head))) {
							(this.unitsPointingToHead.get(this.old2CurrClone.get(loop.head))).add(this.old2CurrClone
									.get(node));
						} else {
							ArrayList<Unit> list = new ArrayList<Unit>();
							list.add(this.old2CurrClone.get(node));
							this.unitsPointingToHead.put(this.old2CurrClone.get(loop.head), list);
							this.heads.add(this.old2CurrClone.get(loop.head));
						}
					}
				}
			}
		}

		// Returns last unchanged, since the inserted gotos sit inside the copy, not after it.
		return last;
	}

}
