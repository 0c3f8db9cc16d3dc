/*
 * Base for constraints tied to a source position, storing the Z3 assertion together with its code
 * coordinate.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import com.microsoft.z3.BoolExpr;

public class DataflowConstraint extends Constraint
{
	public DataflowConstraint(BoolExpr assertion, CodeCoordinate codeCoordinate)
	{
		clause = assertion;
		this.codeCoordinate = codeCoordinate;
	}
}
