// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JDoStatement extends JStatement {
    private final JExpression cond;
    private final JStatement body;

    public JDoStatement(TokenReference where, JExpression cond, JStatement body) {
        super(where);
        this.cond = cond;
        this.body = body;
    }

    public JExpression cond() {
        return cond;
    }

    public JStatement body() {
        return body;
    }

    public void accept(MjcVisitor p) {
        p.visitDoStatement(this);
    }
}
