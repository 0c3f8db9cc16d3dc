// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** A use of a parameter, local or quantified variable. */
public class JLocalVariableExpression extends JExpression {
    private final JLocalVariable variable;

    public JLocalVariableExpression(TokenReference where, JLocalVariable variable) {
        super(where);
        this.variable = variable;
        setType(variable.getType());
    }

    public JLocalVariable variable() {
        return variable;
    }

    public String ident() {
        return variable.ident();
    }

    public void accept(MjcVisitor p) {
        p.visitLocalVariableExpression(this);
    }

    @Override
    public String toString() {
        return variable.ident();
    }
}
