package edu.kit.iti.asa.inspectj.linearization.transform;

import edu.kit.iti.asa.inspectj.linearization.BooleanConstant;
import edu.kit.iti.asa.inspectj.transformers.BooleanVariableTransformer;

import java.util.Map;

import soot.Body;
import soot.BooleanType;
import soot.Unit;
import soot.ValueBox;
import soot.jimple.InvokeExpr;
import soot.jimple.ReturnStmt;
import soot.jimple.Stmt;

/**
 * Replaces the int constants 0 and 1 standing for boolean values by
 * {@link BooleanConstant}s: the cases of {@link BooleanVariableTransformer}
 * (assignments and conditions), plus returns of boolean methods and boolean
 * arguments of calls. Locals are left as they are (keeps their suffixes).
 */
public class BoolIntOptTransformer extends BooleanVariableTransformer {

	@Override
	protected void internalTransform(Body b, String phaseName, Map options) {
		// Assignments and conditions are handled by the superclass first; only returns and call
		// arguments follow.
		super.internalTransform(b, phaseName, options);
		boolean boolResult = b.getMethod().getReturnType() instanceof BooleanType;
		for (Unit unit : b.getUnits()) {
			if (boolResult && unit instanceof ReturnStmt)
				replace(((ReturnStmt) unit).getOpBox());
			// Every unit is cast to Stmt, so a body must hold only Stmts.
			if (((Stmt) unit).containsInvokeExpr()) {
				InvokeExpr expr = ((Stmt) unit).getInvokeExpr();
				for (int i = 0; i < expr.getArgCount(); i++)
					if (expr.getMethodRef().getParameterType(i) instanceof BooleanType)
						replace(expr.getArgBox(i));
			}
		}
	}

	/**
	 * Matches the printed text exactly, so only the constants 0 and 1 change. Locals, other
	 * numbers and values already typed boolean stay as they are.
	 */
	private void replace(ValueBox vb) {
		if (vb.getValue().getType() instanceof BooleanType)
			return;
		if (vb.getValue().toString().equals("0"))
			vb.setValue(new BooleanConstant("false", BooleanType.v()));
		else if (vb.getValue().toString().equals("1"))
			vb.setValue(new BooleanConstant("true", BooleanType.v()));
	}
}
