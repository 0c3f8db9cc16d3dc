/*
 * A JUNG directed multigraph with Soot units as vertices and Edge objects as edges. It also keeps
 * the start unit, the end unit and the method body it was built for. Parallel edges between the
 * same pair of units are allowed.
 */
package edu.kit.iti.asa.inspectj.application.slicing.translate;

import edu.uci.ics.jung.graph.DirectedSparseMultigraph;
import edu.uci.ics.jung.graph.MultiGraph;

import soot.Body;
import soot.Unit;

public class ComputationGraph extends DirectedSparseMultigraph<Unit, Edge> 
											implements MultiGraph<Unit, Edge>
{

	private static final long serialVersionUID = 1L;
	
	private final Unit head;
	private final Unit tail;
	private final Body body;
	
	public ComputationGraph(Unit head, Unit tail, Body body)
	{
		this.head = head;
		this.tail = tail;
		this.body = body;
	}
	
	
	public Unit getHead()
	{
		return head;
	}
	
	public Unit getTail()
	{
		return tail;
	}
	
	public Body getBody()
	{
		return body;
	}
	
}
