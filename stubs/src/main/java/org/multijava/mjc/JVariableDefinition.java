// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JVariableDefinition extends JLocalVariable {
    public JVariableDefinition(TokenReference where, String ident, CType type, JExpression expr, boolean nonNull) {
        super(where, ident, type, expr, nonNull);
    }

    public void accept(MjcVisitor p) {
        p.visitVariableDefinition(this);
    }
}
