package edu.kit.iti.asa.inspectj.linearization.transform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soot.Body;
import soot.BodyTransformer;
import soot.PatchingChain;
import soot.Unit;
import soot.UnitBox;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.jimple.toolkits.annotation.logic.Loop;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.toolkits.graph.BriefUnitGraph;

/**
 * Gives each loop head exactly one predecessor outside the loop: where there
 * are several entries, a nop is inserted before the head, to which all jumps
 * and fall-throughs from outside the loop are redirected. Jumps from inside
 * the loop (back edges) keep the head as target.
 */
public class LoopInitJoinerTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(final Body b, final String phaseName, final Map options) {
		// loops sharing a head are joined
		Map<Stmt, Set<Unit>> loops = new HashMap<Stmt, Set<Unit>>();
		// Loops sharing a head are merged into one statement set, so every back edge of that head
		// counts as inside.
		for (Loop loop : new LoopFinder().getLoops(b)) {
			if (!loops.containsKey(loop.getHead()))
				loops.put(loop.getHead(), new HashSet<Unit>());
			loops.get(loop.getHead()).addAll(loop.getLoopStatements());
		}
		PatchingChain<Unit> units = b.getUnits();
		for (Stmt head : loops.keySet()) {
			Set<Unit> loopStmts = loops.get(head);
			List<Unit> entries = new ArrayList<Unit>();
			// The graph is rebuilt for every head, because gotos and nops inserted for earlier
			// heads change the predecessors.
			for (Unit pred : new BriefUnitGraph(b).getPredsOf(head)) {
				if (!loopStmts.contains(pred))
					entries.add(pred);
			}
			// With zero or one outside entry the head already has a single entry.
			if (entries.size() < 2)
				continue;
			Unit nop = Jimple.v().newNopStmt();
			Unit prev = units.getPredOf(head);
			// The nop goes right before the head. A loop statement falling through would then fall
			// into the nop and count as an entry; a goto to the head keeps it a back edge.
			if (prev != null && loopStmts.contains(prev) && prev.fallsThrough()) {
				// a loop statement falling through to the head jumps to it instead
				Unit gotoHead = Jimple.v().newGotoStmt(head);
				units.insertBeforeNoRedirect(gotoHead, head);
				loopStmts.add(gotoHead);
			}
			// NoRedirect keeps back-edge jumps on the head; only the entries below are moved.
			units.insertBeforeNoRedirect(nop, head);
			// An entry falling through needs no change: the nop now sits directly before the head,
			// so it falls into the nop.
			for (Unit pred : entries) {
				for (UnitBox box : pred.getUnitBoxes()) {
					if (box.getUnit() == head)
						box.setUnit(nop);
				}
			}
		}
	}
}
