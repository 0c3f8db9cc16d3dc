// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JInstanceofExpression extends JExpression {
    private final JExpression expr;

    /**
     * The stub drops dest, the tested type; only the boolean result type is kept.
     */
    public JInstanceofExpression(TokenReference where, JExpression expr, CType dest) {
        super(where);
        this.expr = expr;
        setType(CStdType.Boolean);
    }

    public JExpression expr() {
        return expr;
    }

    public void accept(MjcVisitor p) {
        p.visitInstanceofExpression(this);
    }
}
