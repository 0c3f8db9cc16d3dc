// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JIfStatement extends JStatement {
    private final JExpression cond;
    private final JStatement thenClause;
    private final JStatement elseClause;

    public JIfStatement(TokenReference where, JExpression cond, JStatement thenClause, JStatement elseClause) {
        super(where);
        this.cond = cond;
        this.thenClause = thenClause;
        this.elseClause = elseClause;
    }

    public JExpression cond() {
        return cond;
    }

    public JStatement thenClause() {
        return thenClause;
    }

    public JStatement elseClause() {
        return elseClause;
    }

    public void accept(MjcVisitor p) {
        p.visitIfStatement(this);
    }
}
