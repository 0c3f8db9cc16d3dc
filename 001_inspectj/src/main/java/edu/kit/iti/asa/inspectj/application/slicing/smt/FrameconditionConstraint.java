/*
 * Wraps a Z3 boolean assertion as a constraint without setting any code coordinate.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class FrameconditionConstraint extends Constraint
{
	public FrameconditionConstraint(BoolExpr assertion)
	{
		clause = assertion;
	}
}
