// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JUnaryExpression extends JExpression {
    private final int oper;
    private final JExpression expr;

    public JUnaryExpression(TokenReference where, int oper, JExpression expr) {
        super(where);
        this.oper = oper;
        this.expr = expr;
    }

    public int oper() {
        return oper;
    }

    public JExpression expr() {
        return expr;
    }

    public void accept(MjcVisitor p) {
        p.visitUnaryExpression(this);
    }
}
