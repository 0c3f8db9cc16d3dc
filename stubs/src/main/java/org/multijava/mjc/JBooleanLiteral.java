// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JBooleanLiteral extends JExpression {
    private final boolean value;

    public JBooleanLiteral(TokenReference where, boolean value) {
        super(where);
        this.value = value;
        setType(CStdType.Boolean);
    }

    public boolean booleanValue() {
        return value;
    }

    public void accept(MjcVisitor p) {
        p.visitBooleanLiteral(this);
    }
}
