// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JAssertStatement extends JStatement {
    private final JExpression predicate;

    public JAssertStatement(TokenReference where, JExpression predicate) {
        super(where);
        this.predicate = predicate;
    }

    public JExpression predicate() {
        return predicate;
    }

    public void accept(MjcVisitor p) {
        p.visitAssertStatement(this);
    }
}
