/*
 * Holds a method's control-flow graph as a directed multigraph of Soot units joined by named
 * edges, with fixed head and tail units. Every added edge is also registered by name in a map that
 * all graphs share, so findEdgeByName can turn an edge name back into its edge object from
 * anywhere. getSMTEdges turns the edge set into SMT-LIB Boolean constant declarations, using the
 * SMT context held by the configuration singleton.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;
import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.MultiGraph;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.smtlib.IExpr;
import org.smtlib.ISort;
import org.smtlib.command.C_declare_fun;

import soot.SootMethod;
import soot.Unit;

public class InspectJGraph extends
		DirectedSparseMultigraph<Unit, InspectJGraphEdge> implements
		MultiGraph<Unit, InspectJGraphEdge> {

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so it spans every graph instance; adding an edge whose name is already present
	 * replaces the earlier entry.
	 */
	private static Map<String, InspectJGraphEdge> edgeMap = new HashMap<String, InspectJGraphEdge>();

	public static InspectJGraphEdge findEdgeByName(String edgeName) {
		return edgeMap.get(edgeName);
	}

	private final Unit head;
	private SootMethod method;
	private final Unit tail;

	public InspectJGraph(Unit head, Unit tail, SootMethod method) {
		this.head = head;
		this.tail = tail;
		this.method = method;
	}

	@Override
	public boolean addEdge(InspectJGraphEdge e, Unit v1, Unit v2) {
		boolean result = super.addEdge(e, v1, v2);
		// The edge is registered by name even when the superclass call returns false.
		edgeMap.put(e.getEdgeName(), e);
		return result;
	}

	public Unit getHead() {
		return head;
	}

	public SootMethod getMethod() {
		return method;
	}

	public void setMethod(SootMethod method) {
		this.method = method;
	}

	public List<InspectJGraphEdge> getRemoveCandidates() {
		throw new NotImplementedException();
	}

	public List<C_declare_fun> getSMTEdges() {
		IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;
		ISort.IFactory sfactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.sortFactory;
		List<C_declare_fun> smtedges = new ArrayList<C_declare_fun>();
		List<String> edges = new ArrayList<String>();
		for (InspectJGraphEdge edge : getEdges())
			edges.add(edge.getEdgeName());

		// Sorting by name gives the declarations a fixed order that does not depend on how the
		// graph iterates its edges.
		Collections.sort(edges);

		for (String edge : edges) {

			// Each edge name becomes a zero-argument Bool function, which is an SMT Boolean
			// constant such as E_3_7.
			smtedges.add(new C_declare_fun(efactory.symbol(edge), Collections
					.<ISort> emptyList(), sfactory.Bool()));
		}
		return smtedges;
	}

	public Unit getTail() {
		return tail;
	}

}
