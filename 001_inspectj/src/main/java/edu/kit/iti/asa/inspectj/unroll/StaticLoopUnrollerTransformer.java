/*
 * Unrolls loops in a Soot Jimple body, one loop at a time. internalTransform reads the configured
 * default count, and unroll then repeatedly picks a loop with getLoop, finds its first conditional
 * exit and works out a trip count from constant bounds where it can. It passes that count to
 * insertClonees, which snapshots the loop's edges, inserts copies of the body and rewires each
 * copy through updateConnection. swapCondition then appends a SwapCondStmt and a goto to the exit
 * target, and points each copy's back edges at the next copy's head. The instance maps are scratch
 * state reset for each loop, while headToLoopBody is static and keyed by exit unit across every
 * body transformed.
 */
package edu.kit.iti.asa.inspectj.unroll;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;
import edu.kit.iti.asa.inspectj.visualization.GraphGenerator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import soot.Body;
import soot.BodyTransformer;
import soot.Unit;
import soot.Value;
import soot.jimple.Constant;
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
import soot.toolkits.graph.MHGDominatorsFinder;

public class StaticLoopUnrollerTransformer extends BodyTransformer {

	/**
	 * Plain snapshot of a Soot loop: its head, its back-jump statement, its body, its exit
	 * statements and, for each exit, the statements that exit jumps to.
	 */
	public class MyLoop {
		public ArrayList<Stmt> exits = new ArrayList<Stmt>();
		public Stmt head;
		public Stmt back;
		public ArrayList<Stmt> loopStmts = new ArrayList<Stmt>();
		public HashMap<Stmt, ArrayList<Stmt>> targets = new HashMap<Stmt, ArrayList<Stmt>>();

		public MyLoop() {
		}

		public MyLoop(Stmt myHead, Stmt myBack, List<Stmt> loopStatements, Collection<Stmt> loopExits,
				HashMap<Stmt, Collection<Stmt>> exitTargets) {
			this.head = myHead;
			this.back = myBack;
			for (Stmt stmts : loopStatements) {
				this.loopStmts.add(0, stmts); // reversed: Soot 4 lists them in body order, clones are inserted in reverse
			}
			for (Stmt exit : loopExits) {
				this.exits.add(exit);
			}
			for (Stmt exit : exitTargets.keySet()) {
				ArrayList<Stmt> list = new ArrayList<Stmt>();
				for (Stmt target : exitTargets.get(exit)) {
					list.add(target);
				}
				this.targets.put(exit, list);
			}
		}

		/**
		 * Deep-copies the loop: each body statement is cloned, and the clone takes the head, back
		 * or exit role of its original. Keys and targets of the targets map are translated through
		 * the original-to-clone map built in the first pass, which holds only body statements.
		 */
		public MyLoop clone() {
			MyLoop loopClone = new MyLoop();
			HashMap<Stmt, Stmt> old2forkClones = new HashMap<Stmt, Stmt>();
			for (Stmt stmt : this.loopStmts) {
				Stmt forkClone = (Stmt) stmt.clone();
				old2forkClones.put(stmt, forkClone);
				if (stmt.equals(this.head))
					loopClone.head = forkClone;
				if (stmt.equals(this.back))
					loopClone.back = forkClone;
				if (this.exits.contains(stmt))
					loopClone.exits.add(forkClone);
				if (this.loopStmts.contains(stmt))
					loopClone.loopStmts.add(forkClone);
			}
			for (Stmt stmt : this.targets.keySet()) {
				ArrayList<Stmt> newlist = new ArrayList<Stmt>();
				loopClone.targets.put(old2forkClones.get(stmt), newlist);
				for (Stmt stmtIn : this.targets.get(stmt)) {
					newlist.add(old2forkClones.get(stmtIn));
				}
			}

			return loopClone;
		}

	}

	/**
	 * For each loop, keyed by its exit statement, every unit that belongs to it after unrolling:
	 * the original body, each inserted clone and the SwapCondStmt.
	 */
	public static HashMap<Unit, ArrayList> headToLoopBody = new HashMap<Unit, ArrayList>();
	private Body b;
	private final HashMap<Unit, Unit> currForks2OldForks = new HashMap<Unit, Unit>();
	/**
	 * Heads in the order they were first recorded, so entry k is the head of round k, with the
	 * original head at 0.
	 */
	private final ArrayList<Unit> forkHeads = new ArrayList<Unit>();
	/**
	 * For each original body unit, the original followed by one clone per round, plus any tail
	 * copy that swapCondition adds.
	 */
	private final HashMap<Unit, ArrayList<Unit>> old2forkClones = new HashMap<Unit, ArrayList<Unit>>();
	/**
	 * Maps each original unit to its clone in the current round only; cleared before each round.
	 */
	private final HashMap<Unit, Unit> oldUnit2curForks = new HashMap<Unit, Unit>();
	private final ArrayList<Unit> predsOfOrgHead = new ArrayList<Unit>();
	/**
	 * Successors of each original body unit, taken before any clone is inserted, so gotos added
	 * later do not change what updateConnection sees.
	 */
	private final HashMap<Unit, ArrayList<Unit>> succsOfUnit = new HashMap<Unit, ArrayList<Unit>>();
	/**
	 * Keyed by a head (the original or a round's clone), the units of that copy that jump or fall
	 * through to it; these are the back edges that swapCondition redirects.
	 */
	private final HashMap<Unit, ArrayList<Unit>> unitsPointingToHead = new HashMap<Unit, ArrayList<Unit>>();
	int op = 0;
	/**
	 * Fallback unroll count from the configuration, used when no constant trip count is found.
	 */
	private int maxSize;

	/**
	 * Walks back along the chain of single predecessors, starting above tmpUnit, until it meets an
	 * assignment to target. Returns true only if that assignment's right side is a constant. A
	 * unit on the way with zero or several predecessors ends the search with false, and so does a
	 * non-constant assignment.
	 */
	private boolean checkConst(BriefUnitGraph bug, Unit tmpUnit, Value target) {
		if (bug.getPredsOf(tmpUnit).size() > 1 || bug.getPredsOf(tmpUnit).size() == 0)
			return false;
		if (bug.getPredsOf(tmpUnit).get(0) instanceof JAssignStmt) {
			JAssignStmt astmt = (JAssignStmt) bug.getPredsOf(tmpUnit).get(0);
			if (astmt.getLeftOp().equivTo(target)) {
				return astmt.getRightOp() instanceof Constant;
			}
		}
		return checkConst(bug, bug.getPredsOf(tmpUnit).get(0), target);
	}

	/**
	 * Follows the same predecessor chain as checkConst and parses the constant's text as an int.
	 * Call it only after checkConst returned true, because it takes get(0) without checks; a
	 * constant whose text is not a plain int throws NumberFormatException, which unroll catches.
	 */
	private int constanceValue(BriefUnitGraph bug, Unit tmpUnit, Value target) {
		Unit pred = bug.getPredsOf(tmpUnit).get(0);
		if (!(pred instanceof JAssignStmt && ((JAssignStmt) pred).getLeftOp().equivTo(target)))
			return constanceValue(bug, pred, target); // the assignment that checkConst found lies further up
		JAssignStmt astmt = (JAssignStmt) pred;
		return Integer.parseInt(astmt.getRightOp().toString());
	}

	/**
	 * Walks from the head, always taking the first successor while still inside the loop, and
	 * returns the first exit that is an if. If the walk leaves the loop first, it writes out the
	 * control flow graph through GraphGenerator, prints a trace and throws a RuntimeException.
	 */
	private Unit detectExit(MyLoop loop) {
		Unit curr = loop.head;
		while (loop.loopStmts.contains(curr)) {
			if (loop.exits.contains(curr)) {
				if (curr instanceof JIfStmt) {
					return curr;
				}
			}
			BriefUnitGraph bug = new BriefUnitGraph(b.getMethod().retrieveActiveBody());
			curr = bug.getSuccsOf(curr).get(0);
		}
		try {
			GraphGenerator.create(this.b.getMethod());
			throw new Exception("Control flow graph has not loop head");
		} catch (Exception e) {
			e.printStackTrace();
		}
		throw new RuntimeException("You are not allowed to be here");
	}

	/**
	 * Runs LoopFinder over the body, starts from the first loop found and switches to any other
	 * loop whose head dominates the current pick's head. Returns null when no loop remains, which
	 * is what ends unroll.
	 */
	private MyLoop getLoop() {
		MHGDominatorsFinder domFinder = new MHGDominatorsFinder(new BriefUnitGraph(b));
		LoopFinder mhf = new LoopFinder();
		mhf.transform(b);

		Collection<Loop> allLoops = mhf.getLoops(b);

		if (allLoops.isEmpty()) {
			return null;
		}

		Iterator<Loop> it = allLoops.iterator();
		Loop l = it.next();
		Unit h = l.getHead();

		ArrayList<MyLoop> sortedloopList = new ArrayList<MyLoop>();

		for (Loop newLoop : allLoops) {
			if (l.equals(newLoop)) {
				continue;
			}
			Unit newHead = newLoop.getHead();
			if (domFinder.isDominatedBy(h, newHead)) {
				h = newHead;
				l = newLoop;
			}
		}

		Collection<Stmt> exits = l.getLoopExits();
		HashMap<Stmt, Collection<Stmt>> exittarget = new HashMap<Stmt, Collection<Stmt>>();
		for (Stmt stmt : exits)
			exittarget.put(stmt, l.targetsOfLoopExit(stmt));
		MyLoop myloop = new MyLoop(l.getHead(), l.getBackJumpStmt(), l.getLoopStatements(), exits, exittarget);

		sortedloopList.add(myloop);

		if (sortedloopList.isEmpty()) {
			return null;
		}

		return sortedloopList.get(0);
	}

	/**
	 * This method inserts a clone of a unit after another unit.
	 *
	 * Tags of the unit to clone will be set for the clone as well.
	 * 
	 * @param toClone
	 *            The unit to clone and insert.
	 * @param node
	 *            The unit which the clone should be inserted after.
	 * @return the inserted clone.
	 */
	private Unit insertCloneAfter(Unit toClone, Unit node) {
		Unit clone = (Unit) toClone.clone();
		clone.addAllTagsOf(toClone);
		b.getUnits().insertAfter(clone, node);
		return clone;
	}

	/**
	 * Unrolls one loop in place: it records the original edges, inserts limit minus one clones of
	 * the body and lets swapCondition close the chain.
	 */
	private void insertClonees(MyLoop loop, int limit, ArrayList<Unit> insertList) {
		// These maps must describe only the loop being unrolled, so anything left from the
		// previous loop is dropped.
		unitsPointingToHead.clear();
		old2forkClones.clear();
		forkHeads.clear();
		predsOfOrgHead.clear();
		succsOfUnit.clear();

		Unit endOfRepltacement = loop.back;
		Unit exit = detectExit(loop);

		// Set all data structure for the loop
		for (Unit oldfork : loop.loopStmts) {
			// Body units that have the head among their successors are the original copy's back
			// edges, and the original head becomes entry 0 of forkHeads. Each unit also starts its
			// clone list with itself.
			if (new BriefUnitGraph(b.getMethod().retrieveActiveBody()).getSuccsOf(oldfork).contains(loop.head)) {
				if (unitsPointingToHead.containsKey(loop.head)) {
					unitsPointingToHead.get(loop.head).add(oldfork);
				} else {
					ArrayList<Unit> list = new ArrayList<Unit>();
					list.add(oldfork);
					unitsPointingToHead.put(loop.head, list);
					forkHeads.add(loop.head);
				}
			}
			ArrayList<Unit> allOld2Clones = new ArrayList<Unit>();
			allOld2Clones.add(oldfork);
			old2forkClones.put(oldfork, allOld2Clones);
		}

		for (Unit pred : new BriefUnitGraph(b.getMethod().retrieveActiveBody()).getPredsOf(loop.head)) {
			if (loop.loopStmts.contains(pred)) {
				predsOfOrgHead.add(pred);
			}
		}

		for (Unit oldfork : loop.loopStmts) {
			ArrayList<Unit> forkSuccs = new ArrayList<Unit>();
			succsOfUnit.put(oldfork, forkSuccs);
			// This snapshot is taken before the first clone goes in.
			for (Unit succ : new BriefUnitGraph(b.getMethod().retrieveActiveBody()).getSuccsOf(oldfork)) {
				succsOfUnit.get(oldfork).add(succ);
			}
		}

		int currUnroll = 1;
		// Insert clones
		while (currUnroll++ < limit) {
			oldUnit2curForks.clear();
			currForks2OldForks.clear();
			for (Unit oldfork : loop.loopStmts) {
				// updateConnection returns the same anchor, so every round is inserted right after
				// the original back jump, ahead of the earlier rounds' clones. headToLoopBody must
				// already hold a list for this exit, which unroll puts there.
				Unit forkCopy = insertCloneAfter(oldfork, endOfRepltacement);
				headToLoopBody.get(exit).add(forkCopy);
				oldUnit2curForks.put(oldfork, forkCopy);
				old2forkClones.get(oldfork).add(forkCopy);
				currForks2OldForks.put(forkCopy, forkCopy);
			}
			// update the predeessors and successors
			// the unit pointing to each others
			endOfRepltacement = updateConnection(loop, endOfRepltacement);
		}

		// Swap condition of the first exit
		swapCondition(loop, endOfRepltacement, exit, insertList);

	}

	/**
	 * Reports whether the value's printed form parses as an int: a constant 5 gives true and a
	 * local gives false.
	 */
	boolean integer(Value a) {
		try {
			Integer.parseInt(a.toString());
			return true;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {
		this.b = body;
		this.maxSize = InspectJConfigure.getInstance().getUnroll();
		unroll();
	}

	/**
	 * Makes predunit continue at orgHead instead of org. An if that branches to org is retargeted,
	 * and an if that only falls through gets a goto after it. A goto is retargeted, and any other
	 * unit gets a goto inserted after it.
	 */
	private void redirectUnitTohead(Unit predunit, Unit org, Unit orgHead) {
		if (predunit instanceof JIfStmt) {
			JIfStmt fork = (JIfStmt) predunit;
			if (fork.getTarget().equals(org)) {
				fork.setTarget(orgHead);
			} else {
				this.b.getUnits().insertAfter(Jimple.v().newGotoStmt(orgHead), fork);
			}
		} else if (predunit instanceof JGotoStmt) {
			JGotoStmt fork = (JGotoStmt) predunit;
			fork.setTarget(orgHead);
		} else {
			this.b.getUnits().insertAfter(Jimple.v().newGotoStmt(orgHead), predunit);
		}
	}

	private void swapCondition(MyLoop loop, Unit endOfRepltacement, Unit exit, ArrayList<Unit> insertList) {
		// Copy the units between head and first exit
		Unit head = null;
		// When the exit is not the head, the units from the head to the exit are copied after the
		// last copy, so the code before the test runs once more. The last copy is dropped because
		// the swap statement stands in for the exit test. Each copy is recorded in old2forkClones,
		// which makes the head's copy the target used for redirection below.
		if (!loop.head.equals(exit) && !insertList.isEmpty()) {
			List<Unit> predsStmt = new ArrayList<Unit>();
			for (Unit predReplacement : insertList) {
				Unit predcopy = (Unit) predReplacement.clone();
				predcopy.addAllTagsOf(predReplacement);
				predsStmt.add(predcopy);
				old2forkClones.get(predReplacement).add(predcopy);
			}
			predsStmt.remove(predsStmt.size() - 1);
			b.getUnits().insertAfter(predsStmt, endOfRepltacement);
			head = predsStmt.get(0);
			endOfRepltacement = predsStmt.get(predsStmt.size() - 1);
		}

		// Swap condition of exit units
		JIfStmt fork = (JIfStmt) exit;
		AbstractBinopExpr cond = (AbstractBinopExpr) fork.getCondition();

		// The stored condition is always the one that keeps control in the loop. An exit that
		// branches out is negated, so javac's if i >= 10 goto out becomes i < 10, while an exit
		// that branches into the loop is kept. Only the six comparison kinds are handled; any
		// other is logged and rejected.
		if (!loop.loopStmts.contains(fork.getTarget())) {
			Value op1 = cond.getOp1();
			Value op2 = cond.getOp2();

			if (cond instanceof JNeExpr) {
				cond = (AbstractBinopExpr) Jimple.v().newEqExpr(op1, op2);
			} else if (cond instanceof JLtExpr) {
				cond = (AbstractBinopExpr) Jimple.v().newGeExpr(op1, op2);
			} else if (cond instanceof JGtExpr) {
				cond = (AbstractBinopExpr) Jimple.v().newLeExpr(op1, op2);
			} else if (cond instanceof JGeExpr) {
				cond = (AbstractBinopExpr) Jimple.v().newLtExpr(op1, op2);
			} else if (cond instanceof JEqExpr) {
				cond = (AbstractBinopExpr) Jimple.v().newNeExpr(op1, op2);
			} else if (cond instanceof JLeExpr) {
				cond = (AbstractBinopExpr) Jimple.v().newGtExpr(op1, op2);
			} else {
				Logging.log(Level.INFO, cond.getClass().toString());
				throw new UnsupportedOperationException();
			}
		}

		// When the condition was not negated, cloneIfNecessary keeps the swap statement from
		// sharing the original exit's expression.
		Value tmpcond = Jimple.cloneIfNecessary(cond);
		SwapCondStmt swapStmt = new SwapCondStmt(tmpcond);
		headToLoopBody.get(exit).add(swapStmt);
		swapStmt.addAllTagsOf(exit);
		b.getUnits().insertAfter(swapStmt, endOfRepltacement);
		old2forkClones.get(exit).add(swapStmt);
		if (head == null) {
			head = swapStmt;
		}

		// Jump to first target of exits
		if (loop.targets.get(exit).size() > 1) {
			throw new UnsupportedOperationException(
					"Multi-targets of one exit not supported yet: " + loop.targets.get(exit));
		}
		GotoStmt gotostmt = Jimple.v().newGotoStmt((Unit) loop.targets.get(exit).toArray()[0]);
		b.getUnits().insertAfter(gotostmt, swapStmt);

		// Redirect all units pointing to a head
		for (Unit pointedUnit : forkHeads) {
			int headIndex = forkHeads.indexOf(pointedUnit);
			for (Unit predofHead : unitsPointingToHead.get(pointedUnit)) {
				redirectUnitTohead(predofHead, pointedUnit, old2forkClones.get(loop.head).get(headIndex + 1));
			}
		}
	}

	/**
	 * Repeats until getLoop finds no loop. For each loop the trip count comes from an exit of the
	 * form if local op constant whose local gets one constant assignment on the single entry path;
	 * otherwise the configured maxSize is used.
	 */
	public void unroll() {
		MyLoop loop = getLoop();
		int unrollSize;
		int begin, end;

		while (true) {
			if (loop == null) {
				return;
			}

			Unit exit = detectExit(loop);

			// The list must exist before insertClonees and swapCondition append clones to it.
			headToLoopBody.put(exit, new ArrayList<Unit>());
			headToLoopBody.get(exit).addAll(loop.loopStmts);

			// try to detect the loop sturcture
			begin = end = 0;
			unrollSize = 0;
			try {
				if (exit instanceof JIfStmt) {
					JIfStmt fork = (JIfStmt) exit;
					Value cond = fork.getCondition();
					if (cond instanceof JGeExpr || cond instanceof JGtExpr || cond instanceof JLeExpr
							|| cond instanceof JLtExpr) {
						if (cond instanceof AbstractJimpleIntBinopExpr) {
							AbstractJimpleIntBinopExpr condExpr = (AbstractJimpleIntBinopExpr) cond;
							BriefUnitGraph bug = new BriefUnitGraph(b.getMethod().retrieveActiveBody());
							ArrayList<Unit> outLoopPredsofExit = new ArrayList<Unit>();
							for (Unit unit : bug.getPredsOf(exit)) {
								if (!loop.loopStmts.contains(unit))
									outLoopPredsofExit.add(unit);
							}
							// op2 must be an int literal; a local here throws
							// NumberFormatException, which falls back to maxSize.
							end = Integer.parseInt(condExpr.getOp2().toString());
							// The start value is searched for only when exactly one predecessor of
							// the exit lies outside the loop.
							if (outLoopPredsofExit.size() == 1) {
								Unit tmpUnit = outLoopPredsofExit.get(0);
								if (checkConst(bug, tmpUnit, condExpr.getOp1())) {
									begin = constanceValue(bug, tmpUnit, condExpr.getOp1());
									// the loop runs while the test holds if it jumps into the loop, else (javac) while it
									// fails; a running condition that holds on its bound (<=, >=) takes one more iteration
									boolean stays = loop.loopStmts.contains(fork.getTarget());
									// With i = 0 and javac's if i >= 10 goto out, the target is
									// outside, so stays is false and the count is 10. The bound i
									// <= 10 compiles to if i > 10 goto out, which gives 10 + 1 =
									// 11.
									if (cond instanceof JGeExpr) {
										unrollSize = Math.abs(end - begin) + (stays ? 1 : 0);
									}
									if (cond instanceof JGtExpr) {
										unrollSize = Math.abs(end - begin) + (stays ? 0 : 1);
									}
									if (cond instanceof JLeExpr) {
										unrollSize = Math.abs(end - begin) + (stays ? 1 : 0);
									}
									if (cond instanceof JLtExpr) {
										unrollSize = Math.abs(end - begin) + (stays ? 0 : 1);
									}
								}
							}
						}
					}
				}
			} catch (NumberFormatException nfe) {
				unrollSize = this.maxSize;
			}

			// Zero means no constant count was found, or the start equals the bound, so maxSize is
			// used.
			if (unrollSize == 0) {
				unrollSize = this.maxSize;
			}

			// For an exit below the head, insertList holds the path from the head to the exit,
			// which swapCondition copies to the tail.
			ArrayList<Unit> insertList = new ArrayList<Unit>();
			Unit currExit = detectExit(loop);
			if (!loop.head.equals(currExit)) {
				BriefUnitGraph bug = new BriefUnitGraph(b.getMethod().retrieveActiveBody());
				List<Unit> allUnitsInBetween = bug.getExtendedBasicBlockPathBetween(loop.head, currExit);
				for (Unit newAddUnits : allUnitsInBetween) {
					insertList.add(newAddUnits);
				}
			}

			insertClonees(loop, unrollSize, insertList);

			// The body was rewritten, so loops are searched for afresh.
			loop = getLoop();
		}

	}

	/**
	 * Rewires the current round's clones from the successor snapshot of their originals. In-loop
	 * edges go to the matching clone, and edges that leave the loop keep the original target. An
	 * edge to the head is not wired here but recorded under this round's head clone, for
	 * swapCondition to redirect. Returns the anchor unchanged.
	 */
	private Unit updateConnection(MyLoop loop, Unit endOfRepltacement) {
		for (Stmt currFork : loop.loopStmts) {
			if (currFork instanceof JIfStmt) {
				JIfStmt ifstmt = (JIfStmt) currFork;
				for (Unit succ : succsOfUnit.get(currFork)) {
					if (loop.loopStmts.contains(succ)) {
						if (ifstmt.getTarget().equals(succ)) {
							if (succ.equals(loop.head)) {
								if (unitsPointingToHead.containsKey(oldUnit2curForks.get(loop.head))) {
									unitsPointingToHead.get(oldUnit2curForks.get(loop.head))
											.add(oldUnit2curForks.get(currFork));
								} else {
									ArrayList<Unit> list = new ArrayList<Unit>();
									list.add(oldUnit2curForks.get(currFork));
									unitsPointingToHead.put(oldUnit2curForks.get(loop.head), list);
									forkHeads.add(oldUnit2curForks.get(loop.head));
								}
							} else {
								JIfStmt iafStmt = (JIfStmt) oldUnit2curForks.get(ifstmt);
								Unit thisClone = oldUnit2curForks.get(succ);
								// now update the target
								iafStmt.setTarget(thisClone);
							}
						} else {
							if (succ.equals(loop.head)) {
								if (unitsPointingToHead.containsKey(oldUnit2curForks.get(loop.head))) {
									unitsPointingToHead.get(oldUnit2curForks.get(loop.head))
											.add(oldUnit2curForks.get(currFork));
								} else {
									ArrayList<Unit> list = new ArrayList<Unit>();
									list.add(oldUnit2curForks.get(currFork));
									unitsPointingToHead.put(oldUnit2curForks.get(loop.head), list);
									forkHeads.add(oldUnit2curForks.get(loop.head));
								}
							} else {
								// A fall-through to a body unit other than the head is made
								// explicit by a goto to that unit's clone, placed after the cloned
								// if.
								GotoStmt gotoStmt = Jimple.v().newGotoStmt(oldUnit2curForks.get(succ));
								this.b.getUnits().insertAfter(gotoStmt, oldUnit2curForks.get(ifstmt));
							}
						}
					} else {
						if (ifstmt.getTarget().equals(succ)) {
							JIfStmt iafStmt = (JIfStmt) oldUnit2curForks.get(ifstmt);
							iafStmt.setTarget(succ);
						} else {
							// Leaving the loop by fall-through: a goto after the cloned if sends
							// control to the original successor.
							GotoStmt gotoStmt = Jimple.v().newGotoStmt(succ);
							this.b.getUnits().insertAfter(gotoStmt, oldUnit2curForks.get(ifstmt));
						}
					}
				}
			} else if (currFork instanceof JGotoStmt) {
				JGotoStmt gotostmt = (JGotoStmt) currFork;
				if (loop.loopStmts.contains(gotostmt.getTarget())) {
					Stmt target = (Stmt) gotostmt.getTarget();
					if (target.equals(loop.head)) {
						// now this goto points to the head, change the
						// head point
						if (unitsPointingToHead.containsKey(oldUnit2curForks.get(loop.head))) {
							unitsPointingToHead.get(oldUnit2curForks.get(loop.head))
									.add(oldUnit2curForks.get(currFork));
						} else {
							ArrayList<Unit> list = new ArrayList<Unit>();
							list.add(oldUnit2curForks.get(currFork));
							unitsPointingToHead.put(oldUnit2curForks.get(loop.head), list);
							forkHeads.add(oldUnit2curForks.get(loop.head));
						}
					} else {
						JGotoStmt iafStmt = (JGotoStmt) oldUnit2curForks.get(gotostmt);
						Unit thisClone = oldUnit2curForks.get(target);
						// now update the target
						iafStmt.setTarget(thisClone);
					}
				} else {
					Stmt target = (Stmt) gotostmt.getTarget();
					if (target.equals(loop.head)) {
						throw new RuntimeException(
								"target of if statement outside of loop block, and target of if statement is head");
					}
					JGotoStmt iafStmt = (JGotoStmt) oldUnit2curForks.get(gotostmt);
					iafStmt.setTarget(target);
				}
			} else {
				// Other units are handled only when they fall through to the head; any other
				// fall-through depends on unit order.
				for (Unit succ : succsOfUnit.get(currFork)) {
					if (succ.equals(loop.head)) {
						// now this unit falls through to the head, change the
						// head point
						if (unitsPointingToHead.containsKey(oldUnit2curForks.get(loop.head))) {
							unitsPointingToHead.get(oldUnit2curForks.get(loop.head))
									.add(oldUnit2curForks.get(currFork));
						} else {
							ArrayList<Unit> list = new ArrayList<Unit>();
							list.add(oldUnit2curForks.get(currFork));
							unitsPointingToHead.put(oldUnit2curForks.get(loop.head), list);
							forkHeads.add(oldUnit2curForks.get(loop.head));
						}
					}
				}
			}
		}
		return endOfRepltacement;
	}

}
