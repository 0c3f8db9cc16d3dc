/*
 * Dataflow constraint subtype with no state of its own; it passes the assertion and coordinate to
 * DataflowConstraint unchanged.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class ExceptionConstraint extends DataflowConstraint
{

	public ExceptionConstraint(BoolExpr assertion, CodeCoordinate codeCoordinate)
	{
		super(assertion, codeCoordinate);
	}

}
