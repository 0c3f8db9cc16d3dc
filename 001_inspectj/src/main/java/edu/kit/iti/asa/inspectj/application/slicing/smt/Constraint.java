package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

/**
 * A Z3 clause, labelled by its code coordinate (null: unlabelled, always asserted).
 */
public abstract class Constraint
{
	/**
	 * Set by subclasses; both fields are read only through the getters.
	 */
	protected BoolExpr clause;
	protected CodeCoordinate codeCoordinate;
	
	public BoolExpr getClause()
	{
		return this.clause;
	}
	
	public CodeCoordinate getCodeCoordinate()
	{
		return this.codeCoordinate;
	}
}
