/*
 * Holds a Z3 assertion and its code coordinate; it extends Constraint directly, so it is not a
 * DataflowConstraint.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class PreConstraint extends Constraint
{
	public PreConstraint(BoolExpr assertion, CodeCoordinate codeCoordinate)
	{
		clause = assertion;
		this.codeCoordinate = codeCoordinate;
	}
}
