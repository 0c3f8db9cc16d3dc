/*
 * DataflowConstraint subtype with no state of its own; the parent constructor stores the assertion
 * and the coordinate.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class SwapconditionConstraint extends DataflowConstraint
{
	public SwapconditionConstraint(BoolExpr assertion, CodeCoordinate codeCoordinate)
	{
		super(assertion, codeCoordinate);
	}
}
