package edu.kit.iti.asa.inspectj.unroll;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import soot.Body;
import soot.Unit;
import soot.UnitBox;
import soot.dava.toolkits.base.misc.ConditionFlipper;
import soot.jimple.ConditionExpr;
import soot.jimple.GotoStmt;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.jimple.internal.AbstractBinopExpr;
import soot.jimple.internal.JIfStmt;
import soot.jimple.toolkits.annotation.logic.Loop;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.tagkit.LineNumberTag;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.UnitGraph;
import soot.util.Chain;

/**
 * Unrolls loops through SwapCondStmt markers. Nearly all state is static, so the first instance
 * ever run sets up every loop of its body, and later instances add one iteration each.
 */
public class ComputeLoopBoundLoopUnrollerTransformer {
	public static HashMap<String, Integer> loopNumberRecords = new HashMap<String, Integer>();
	private static boolean firstVisit = true;
	/**
	 * Each live SwapCondStmt maps to the units of one iteration, including the swap itself; unroll
	 * moves the entry to the swap's clone.
	 */
	private static HashMap<SwapCondStmt, List> swap2units = new HashMap<SwapCondStmt, List>();
	private final Body body;
	private final UnitGraph graph;
	private final SwapCondStmt swapstmt;

	public ComputeLoopBoundLoopUnrollerTransformer(Body body, SwapCondStmt stmt) {
		this.body = body;
		swapstmt = stmt;
		graph = new BriefUnitGraph(body);
	}

	/**
	 * Finds all SwapCondStmt.
	 * 
	 * @return list of swapCondStmt
	 */
	private List<SwapCondStmt> findSwapCondStmts() {
		List<SwapCondStmt> result = new ArrayList<SwapCondStmt>();
		for (Unit unit : body.getUnits()) {
			if (unit instanceof SwapCondStmt) {
				result.add((SwapCondStmt) unit);
			}
		}
		return result;
	}

	/**
	 * Finds another target of real.
	 * 
	 * @param real
	 *            the JIfStmt
	 * @return another target, or null if there is none
	 */
	private Stmt getAnotherTarget(JIfStmt real) {
		// Rebuilt because the body has changed since the graph field was built. Returns the first
		// successor that is not the branch target, or null if there is none.
		BriefUnitGraph graph = new BriefUnitGraph(body);

		for (Unit unit : graph.getSuccsOf(real)) {
			if (!unit.equals(real.getTarget())) {
				return (Stmt) unit;
			}
		}
		return null;
	}

	/**
	 * Computes the first exit statement for a loop.
	 * 
	 * @param loop
	 * @return first exit statement
	 */
	@SuppressWarnings("null")
	private Unit getFirstExit(Loop loop) {
		Unit curr = loop.getHead();
		while (loop.getLoopStatements().contains(curr)) {
			if (loop.getLoopExits().contains(curr)
					&& (curr instanceof JIfStmt))
				return curr;
			// Follows only the first successor. Leaving the loop statements without meeting an
			// exiting if ends in a RuntimeException.
			curr = graph.getSuccsOf(curr).get(0);
		}
		try {
			throw new InspectJException("Control flow graph has not loop head");
		} catch (InspectJException e) {
			e.printStackTrace();
			throw new RuntimeException("You are not allowed to be here");
		}
	}

	/**
	 * Finds all Units between loop head and first exit and in the same basic
	 * block.
	 * 
	 * @param loop
	 * @return List of Units
	 */
	private List<Unit> getPredUnits(Loop loop) {
		ArrayList<Unit> predUnits = new ArrayList<Unit>();
		Unit headExit = getFirstExit(loop);

		// The head is the exiting if, as in a while loop, so there is nothing to copy.
		if (loop.getHead().equals(headExit)) {
			return predUnits;
		}

		BriefUnitGraph graph = new BriefUnitGraph(body);
		for (Unit unit : graph.getExtendedBasicBlockPathBetween(
				loop.getHead(), headExit)) {
			if (!unit.equals(headExit)) {
				predUnits.add(unit);
			}
		}
		return predUnits;
	}

	/**
	 * The source file of a loop, as PositionTagTransformer names it.
	 */
	private String getFile(Loop loop) {
		// With base path "src", class a.b.Foo gives <user.dir>/src/a/b/Foo.java.
		String file = body.getMethod().getDeclaringClass().getName().replace(".", File.separator) + ".java";
		return System.getProperty("user.dir") + File.separator + InspectJConfigure.getInstance().getBasePath() + File.separator + file;
	}

	/**
	 * The source line of a loop: the line of its head.
	 */
	private int getLineNum(Loop loop) {
		// The head must carry a LineNumberTag, or this throws a NullPointerException.
		return ((LineNumberTag) loop.getHead().getTag("LineNumberTag")).getLineNumber();
	}

	/**
	 * The index of a loop: the number of loops of the body whose head comes
	 * before its head.
	 */
	private int getLoopIndex(Loop loop) {
		List<Unit> units = new ArrayList<Unit>(body.getUnits());
		int index = 0;
		for (Loop other : new LoopFinder().getLoops(body)) {
			// Heads at positions 3, 10 and 25 give the loop at 25 index 2.
			if (units.indexOf(other.getHead()) < units.indexOf(loop.getHead())) {
				index++;
			}
		}
		return index;
	}

	/**
	 * Set up a SwapCondStmt.
	 * 
	 * @param loop
	 * @return swapCondStmt
	 */
	private SwapCondStmt swapCondition(Loop loop) {
		Unit firstExit = getFirstExit(loop);
		if (!(firstExit instanceof JIfStmt)) {
			throw new InspectJException("the loop of " + getFile(loop)
					+ " in line " + getLineNum(loop)
					+ " don't have exiting statement!");
		}
		JIfStmt stmt = (JIfStmt) firstExit;
		AbstractBinopExpr expr = (AbstractBinopExpr) stmt.getCondition();
		// Flipping makes the swap condition true exactly when the loop continues.
		if (!loop.getLoopStatements().contains(stmt.getTarget())) // the swap holds the condition of staying in the loop
			expr = (AbstractBinopExpr) ConditionFlipper.flip((ConditionExpr) expr);

		SwapCondStmt newStmt = new SwapCondStmt(Jimple.cloneIfNecessary(expr));

		newStmt.addAllTagsOf(firstExit);
		newStmt.setLoopFile(getFile(loop));
		newStmt.setLineNum(getLineNum(loop));
		newStmt.setLoopIndex(getLoopIndex(loop));
		newStmt.setMethod(body.getMethod().getName());

		return newStmt;
	}

	/**
	 * Does the needed processes to unroll loops
	 */
	public void transform() {
		// Only the first call sets up all loops. Later calls unroll the loop named by swapstmt,
		// and need the counter put here.
		if (firstVisit == true) { // If first visit to this method
			LoopFinder loopfinder = new LoopFinder(); // Finds loops in body
			loopfinder.transform(body);

			Collection<Loop> loops = loopfinder.getLoops(body); // Returns all loops
			for (Loop loop : loops) { // Unrolls each loop once and records it
										// in the hash map
				unrollFirstTime(loop);
				loopNumberRecords.put(
						String.format("loop_%s_%d", getFile(loop),
								getLineNum(loop)), 1);
			}
			firstVisit = false; // Changes to false for subsequent visits of
								// this
								// method
			return;
		}
		String loopFile = swapstmt.getLoopFile();
		long lineNum = swapstmt.getLineNum();
		String loopTag = String.format("loop_%s_%d",
				loopFile, lineNum);
		List<SwapCondStmt> swapstmts = findSwapCondStmts();
		for (SwapCondStmt st : swapstmts) {
			// Matches on file and line only, so loops sharing a line are unrolled together.
			if (st.getLoopFile().equalsIgnoreCase(loopFile)
					&& st.getLineNum() == lineNum)
				unroll(st);
		}
		// A tag missing from the records makes get return null, and the unboxing throws.
		loopNumberRecords.put(loopTag, loopNumberRecords.get(loopTag)+1);
	}

	/**
	 * Inline body of stmt after stmt itself and delete stmt afterwards.
	 * 
	 * @param stmt
	 */
	private void unroll(SwapCondStmt stmt) {
		Chain<Unit> containerUnits = body.getUnits();
		List inlineeUnits = swap2units.get(stmt);
		Unit toInline = stmt;
		// The goto to the loop exit follows the swap. The clones go between them, and the swap's
		// clone is inserted last, so it ends up right before that goto.
		Unit exitPoint = containerUnits.getSuccOf(toInline);

		// record mapping from body to clone-body
		HashMap<Stmt, Stmt> oldUnitsToNew = new HashMap<Stmt, Stmt>();

		// clone statements in order
		Unit unit = stmt;

		for (Iterator it = inlineeUnits.iterator(); it.hasNext();) {
			Stmt curr = ((Stmt) it.next());
			Stmt currPrime = (Stmt) curr.clone();
			currPrime.addAllTagsOf(curr);
			body.getUnits().insertAfter(currPrime, unit);
			unit = currPrime;
			oldUnitsToNew.put(curr, currPrime); // record mapping
		}

		// patch statements: both targets of each if statement
		for (Iterator it = inlineeUnits.iterator(); it.hasNext();) {
			Stmt oldPatchee = (Stmt) it.next();
			if (oldPatchee instanceof JIfStmt) {
				Stmt patchee = oldUnitsToNew.get(oldPatchee);
				JIfStmt oldUnit = (JIfStmt) oldPatchee;
				Stmt oldTarget = oldUnit.getTarget();
				// Fall-through successors, computed on the changed chain. A clone's new
				// fall-through is whatever now follows it.
				Stmt oldAnotherTarget = getAnotherTarget(oldUnit);

				JIfStmt real = (JIfStmt) patchee;

				Stmt newAnotherTarget = getAnotherTarget(real);

				Stmt newTarget = real.getTarget();
				if (oldUnitsToNew.containsKey(oldTarget)) {
					if (!oldUnitsToNew.get(oldTarget).equals(newTarget))
						real.setTarget(oldUnitsToNew.get(oldTarget));
				} else {
					if (!oldTarget.equals(newTarget))
						real.setTarget(oldTarget);
				}

				// Fall-through cannot be set directly, so a goto after the cloned if restores it.
				if (oldUnitsToNew.containsKey(oldAnotherTarget)) {
					if (!oldUnitsToNew.get(oldAnotherTarget).equals(
							newAnotherTarget)) {
						Unit gotostmt = Jimple.v().newGotoStmt(
								oldUnitsToNew.get(oldAnotherTarget));
						containerUnits.insertAfter(gotostmt, real);
					}
				} else {
					if (!oldAnotherTarget.equals(newAnotherTarget)) {
						Unit gotostmt = Jimple.v().newGotoStmt(
								oldAnotherTarget);
						containerUnits.insertAfter(gotostmt, real);
					}
				}
			} else if (oldPatchee instanceof GotoStmt && oldUnitsToNew.containsKey(((GotoStmt) oldPatchee).getTarget())) // and the target of each goto in the body
				((GotoStmt) oldUnitsToNew.get(oldPatchee)).setTarget(oldUnitsToNew.get(((GotoStmt) oldPatchee).getTarget()));
		}

		// replace elements in list
		List newStmts = new ArrayList();

		// Collects the new copy and any inserted gotos as the next iteration's template.
		for (Iterator<Unit> it = containerUnits.iterator(
				containerUnits.getSuccOf(toInline),
				containerUnits.getPredOf(exitPoint)); it.hasNext();)
			newStmts.add(it.next());

		swap2units.remove(stmt);
		// The stmt must be among its own template units, or the key would be null.
		swap2units.put((SwapCondStmt) oldUnitsToNew.get(stmt), newStmts);

		// remove the swap statement
		containerUnits.remove(toInline);
	}

	/**
	 * Create the swapCondStmt in body.
	 * 
	 * @param loop
	 */
	private void unrollFirstTime(Loop loop) {
		Chain<Unit> containerUnits = body.getUnits();
		Unit firstExit = getFirstExit(loop);
		Unit loopExitTarget = loop.targetsOfLoopExit((Stmt) firstExit)
				.iterator().next();

		// The head-to-exit part of the loop is copied after the back jump, so the condition is
		// evaluated again at the end of the loop.
		Unit toInline = loop.getBackJumpStmt();
		Stmt last = (Stmt) toInline;

		if (loop.getHead().equals(firstExit)) {
		} else {

			// If first exiting unit is not the loop head
			// Get statements between head and first exiting unit
			// inclusive of the head but not the exiting unit
			List<Unit> unitsToCopy = getPredUnits(loop);

			// clone statements
			HashMap<Stmt, Stmt> oldUnitsToNew = new HashMap<Stmt, Stmt>();
			Stmt cursor = (Stmt) toInline;
			for (Iterator it = unitsToCopy.iterator(); it.hasNext();) {
				Stmt curr = (Stmt) it.next();
				Stmt currPrime = (Stmt) curr.clone();
				currPrime.addAllTagsOf(curr);
				containerUnits.insertAfter(currPrime, cursor);
				cursor = currPrime;
				oldUnitsToNew.put(curr, currPrime); // record mapping
			}

			last = cursor;

			// fix targets of instructions in LoopBody copy
			for (Iterator<Unit> it = containerUnits.iterator(
					containerUnits.getSuccOf(toInline), last); it.hasNext();) {
				Stmt patchee = (Stmt) it.next();

				for (Iterator<UnitBox> it2 = patchee.getUnitBoxes().iterator(); it2
						.hasNext();) {
					UnitBox box = it2.next();

					Unit uPrime = oldUnitsToNew.get(box.getUnit());
					if (uPrime == null) {
						// Every branch inside the copy must point within the copy.
						throw new RuntimeException(
								"inlined stmt has no clone!");
					}
					box.setUnit(uPrime);
				}
			}

		}

		// insert SwapCondStmt
		SwapCondStmt swap = swapCondition(loop);

		// A swap is always followed at once by a goto to the loop exit target.
		containerUnits.insertAfter(swap, last);

		// inserts goto to loop exit target statement after the SwapCondStmt
		Stmt gotostmt = Jimple.v().newGotoStmt(loopExitTarget);
		containerUnits.insertAfter(gotostmt, swap);
		// javac's loops: the back jump is a goto to the head, the swap takes its place
		if (toInline instanceof GotoStmt && ((GotoStmt) toInline).getTarget() == loop.getHead())
			containerUnits.remove(toInline);

		// The template runs from the first exit to the swap. When there is no extended basic block
		// path between them, the whole loop is used instead.
		List newStmts = new BriefUnitGraph(body)
				.getExtendedBasicBlockPathBetween(firstExit, swap);
		if (newStmts == null) {
			newStmts = loop.getLoopStatements();
			newStmts.remove(toInline); // the back jump, removed from the body above
			newStmts.add(swap);
		}
		swap2units.put(swap, newStmts);
	}
}
