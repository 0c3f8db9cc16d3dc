// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JReturnStatement extends JStatement {
    private final JExpression expr;

    public JReturnStatement(TokenReference where, JExpression expr) {
        super(where);
        this.expr = expr;
    }

    public JExpression expr() {
        return expr;
    }

    public void accept(MjcVisitor p) {
        p.visitReturnStatement(this);
    }
}
