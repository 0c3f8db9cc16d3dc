/*
 * A dataflow constraint that also carries a Soot type, which stays null until setType supplies it
 * after construction.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

import soot.Type;

public class AllocationConstraint extends DataflowConstraint
{
	Type type;
	
	public AllocationConstraint(BoolExpr assertion, CodeCoordinate codeCoordinate)
	{
		super(assertion, codeCoordinate);
	}

	public Type getType() 
	{
		return type;
	}

	public void setType(Type type) 
	{
		this.type = type;
	}	
	
}
