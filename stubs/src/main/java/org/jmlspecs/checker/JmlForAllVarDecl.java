// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.JVariableDefinition;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlForAllVarDecl extends JmlNode {
    private final JVariableDefinition[] quantifiedVarDecls;

    public JmlForAllVarDecl(TokenReference where, JVariableDefinition[] quantifiedVarDecls) {
        super(where);
        this.quantifiedVarDecls = quantifiedVarDecls;
    }

    public JVariableDefinition[] quantifiedVarDecls() {
        return quantifiedVarDecls;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlForAllVarDecl(this);
    }
}
