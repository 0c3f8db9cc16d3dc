/*
 * A directed link between two Soot units that carries a growing list of constraints; edges are
 * named and ordered by the string tags on their endpoint units.
 */
package edu.kit.iti.asa.inspectj.application.slicing.translate;

import edu.kit.iti.asa.inspectj.application.slicing.smt.Constraint;

import java.util.ArrayList;
import java.util.List;

import soot.Unit;
import soot.tagkit.StringConstantValueTag;

public class Edge implements Comparable<Edge>
{
	/**
	 * getConstraints hands out this list itself, so callers that add to it change this edge.
	 */
	private final List<Constraint> constraints;
	private final Unit source;
	private final Unit target;
	
	public Edge(Unit source, Unit target)
	{
		this.constraints = new ArrayList<Constraint>();
		this.source = source;
		this.target = target;
	}
	
	public boolean addConstraint(Constraint e)
	{
		return constraints.add(e);
	}

	@Override
	public int compareTo(Edge another)
	{
		return this.getEdgeName().compareTo(another.getEdgeName());
	}

	public List<Constraint> getConstraints()
	{
		return constraints;
	}
	
	public String getEdgeName()
	{
		// Both units need a StringConstantValueTag; a unit tagged 3 linked to one tagged 7 gives
		// E_3_7, and compareTo sorts these names as plain strings.
		StringConstantValueTag unittag = (StringConstantValueTag) source.getTag("StringConstantValueTag");
		StringConstantValueTag succtag = (StringConstantValueTag) target.getTag("StringConstantValueTag");
		return String.format("E_%s_%s",unittag.getStringValue(),succtag.getStringValue());
	}
	
	public Unit getSource()
	{
		return source;
	}
	
	public Unit getTarget()
	{
		return target;
	}
}
