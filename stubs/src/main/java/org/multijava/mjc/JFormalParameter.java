// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JFormalParameter extends JLocalVariable {
    public JFormalParameter(TokenReference where, String ident, CType type, boolean nonNull) {
        super(where, ident, type, null, nonNull);
    }

    public void accept(MjcVisitor p) {
        p.visitFormalParameters(this);
    }
}
