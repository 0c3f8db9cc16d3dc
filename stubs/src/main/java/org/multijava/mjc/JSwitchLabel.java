// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JSwitchLabel extends JPhylum {
    private final JExpression expr;

    public JSwitchLabel(TokenReference where, JExpression expr) {
        super(where);
        this.expr = expr;
    }

    public JExpression expr() {
        return expr;
    }

    public void accept(MjcVisitor p) {
        p.visitSwitchLabel(this);
    }
}
