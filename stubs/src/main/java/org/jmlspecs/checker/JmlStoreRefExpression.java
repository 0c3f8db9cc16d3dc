// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.JExpression;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlStoreRefExpression extends JmlStoreRef {
    private final JExpression expression;

    public JmlStoreRefExpression(TokenReference where, JExpression expression) {
        super(where);
        this.expression = expression;
    }

    public JExpression expression() {
        return expression;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlStoreRefExpression(this);
    }
}
