// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JEmptyStatement extends JStatement {
    public JEmptyStatement(TokenReference where) {
        super(where);
    }

    public void accept(MjcVisitor p) {
        p.visitEmptyStatement(this);
    }
}
