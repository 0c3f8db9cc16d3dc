// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JCompoundStatement extends JStatement {
    private final JStatement[] body;

    public JCompoundStatement(TokenReference where, JStatement[] body) {
        super(where);
        this.body = body;
    }

    public JStatement[] body() {
        return body;
    }

    public void accept(MjcVisitor p) {
        p.visitCompoundStatement(this);
    }
}
