// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JVariableDeclarationStatement extends JStatement {
    private final JVariableDefinition[] vars;

    public JVariableDeclarationStatement(TokenReference where, JVariableDefinition[] vars) {
        super(where);
        this.vars = vars;
    }

    public JVariableDefinition[] getVars() {
        return vars;
    }

    public void accept(MjcVisitor p) {
        p.visitVariableDeclarationStatement(this);
    }
}
