// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JSwitchStatement extends JStatement {
    private final JExpression expr;
    private final JSwitchGroup[] groups;

    public JSwitchStatement(TokenReference where, JExpression expr, JSwitchGroup[] groups) {
        super(where);
        this.expr = expr;
        this.groups = groups;
    }

    public JExpression expr() {
        return expr;
    }

    public JSwitchGroup[] groups() {
        return groups;
    }

    public void accept(MjcVisitor p) {
        p.visitSwitchStatement(this);
    }
}
