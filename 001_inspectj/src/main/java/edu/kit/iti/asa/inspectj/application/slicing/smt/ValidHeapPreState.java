/*
 * Constraint holding only a Z3 assertion, with no code coordinate set.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class ValidHeapPreState extends Constraint
{
	public ValidHeapPreState(BoolExpr assertion)
	{		
		clause = assertion;		
	}
}
