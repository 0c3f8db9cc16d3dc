// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JSynchronizedStatement extends JStatement {
    public JSynchronizedStatement(TokenReference where) {
        super(where);
    }

    public void accept(MjcVisitor p) {
        p.visitSynchronizedStatement(this);
    }
}
