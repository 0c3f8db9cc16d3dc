/*
 * Orders a method body's units by a depth-first search over a Soot BriefUnitGraph, starting from
 * the graph's first head. Each unit is prepended only after all of its successors have been
 * visited, which yields reverse postorder.
 */
package edu.kit.iti.asa.inspectj.application.slicing.translate;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import soot.Body;
import soot.Unit;
import soot.toolkits.graph.BriefUnitGraph;

public class CFGSorter
{

	private BriefUnitGraph cfg;
	private List<Unit> result;
	private Set<Unit> visited;

	private CFGSorter(Body body)
	{
		this.cfg = new BriefUnitGraph(body);
		result = new LinkedList<>();
		visited = new HashSet<Unit>();
	}

	public static List<Unit> getTopologicalOrder(Body body)
	{
		CFGSorter sorter = new CFGSorter(body);
		Unit head = sorter.cfg.getHeads().get(0); // no support for "complex" START or END subgraph
		sorter.visit(head);
		return sorter.result;
	}

	private void visit(Unit u)
	{
		// Marking a unit before recursing stops the search from looping; where the graph has a
		// cycle, the order is reverse postorder rather than a strict topological order.
		if (visited.contains(u)) return;

		visited.add(u);

		for (Unit succ : cfg.getSuccsOf(u))
			visit(succ);

		result.add(0, u);
	}

}
