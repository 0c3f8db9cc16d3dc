/*
 * Constraint that wraps only a Z3 boolean assertion and sets no code coordinate.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class ControlflowdiagramConstraint extends Constraint
{
	public ControlflowdiagramConstraint(BoolExpr assertion)
	{
		clause = assertion;
	}
}
