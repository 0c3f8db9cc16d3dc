// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JTypeDeclarationStatement extends JStatement {
    private final JPhylum decl;

    public JTypeDeclarationStatement(TokenReference where, JPhylum decl) {
        super(where);
        this.decl = decl;
    }

    public JPhylum decl() {
        return decl;
    }

    public void accept(MjcVisitor p) {
        p.visitTypeDeclarationStatement(this);
    }
}
