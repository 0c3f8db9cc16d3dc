/*
 * A null literal whose type is set at construction, so that it carries the type of the expression
 * it is compared with, and which sends JML visitors to their own visit method.
 */
package edu.kit.iti.asa.inspectj.integration;

import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor;

import org.multijava.mjc.CType;
import org.multijava.mjc.JNullLiteral;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

/**
 * A JML null literal typed by the expression it is compared with.
 */
public class InspectJJmlNullLiteral extends JNullLiteral {

	public InspectJJmlNullLiteral(final TokenReference where, final CType type) {
		super(where);
		setType(type);
	}

	@Override
	public void accept(final MjcVisitor p) {
		// Any other visitor sees it as a plain JNullLiteral through the superclass accept.
		if (p instanceof JmlBaseVisitor) {
			((JmlBaseVisitor) p).visitInspectJJmlNullLiteral(this);
		} else {
			super.accept(p);
		}
	}
}
