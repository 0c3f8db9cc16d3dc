// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.JExpression;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

/** A JML expression wrapper; itself a JExpression. */
public class JmlSpecExpression extends JmlExpression {
    private final JExpression expression;

    public JmlSpecExpression(TokenReference where, JExpression expression) {
        super(where);
        this.expression = expression;
        setType(expression.getType());
    }

    public JExpression expression() {
        return expression;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlSpecExpression(this);
    }
}
