package org.smtlib.ext;

import edu.kit.iti.asa.inspectj.InspectJGraphEdge;
import edu.kit.iti.asa.inspectj.configuration.InspectJConstants.AssertionType;

import org.smtlib.IExpr;

/**
 * An assertion (assert e) that remembers the edge it was made for (may be null) and its kind.
 */
public class C_assert extends org.smtlib.command.C_assert {

	private final InspectJGraphEdge edge;

	private final AssertionType type;

	/**
	 * The expression goes to the base command unchanged; edge and type are extra data kept beside
	 * it.
	 */
	public C_assert(IExpr expr, InspectJGraphEdge edge, AssertionType type) {
		super(expr);
		this.edge = edge;
		this.type = type;
	}
}
