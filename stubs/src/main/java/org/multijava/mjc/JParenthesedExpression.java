// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JParenthesedExpression extends JExpression {
    private final JExpression expr;

    public JParenthesedExpression(TokenReference where, JExpression expr) {
        super(where);
        this.expr = expr;
    }

    public JExpression expr() {
        return expr;
    }

    public JExpression unParenthesize() {
        return expr instanceof JParenthesedExpression ? ((JParenthesedExpression) expr).unParenthesize() : expr;
    }

    public void accept(MjcVisitor p) {
        p.visitParenthesedExpression(this);
    }
}
