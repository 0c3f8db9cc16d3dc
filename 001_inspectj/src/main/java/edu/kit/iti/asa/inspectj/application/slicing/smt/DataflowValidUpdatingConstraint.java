/*
 * Constraint holding just a Z3 boolean assertion; its code coordinate is left unset.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class DataflowValidUpdatingConstraint extends Constraint
{
	public DataflowValidUpdatingConstraint(BoolExpr assertion)
	{
		clause = assertion;
	}
}
