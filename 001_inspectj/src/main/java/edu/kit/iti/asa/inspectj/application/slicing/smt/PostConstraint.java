/*
 * Constraint pairing a Z3 assertion with its code coordinate, set directly instead of through
 * DataflowConstraint.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class PostConstraint extends Constraint
{
	public PostConstraint(BoolExpr assertion, CodeCoordinate codeCoordinate)
	{
		clause = assertion;
		this.codeCoordinate = codeCoordinate;
	}
}
