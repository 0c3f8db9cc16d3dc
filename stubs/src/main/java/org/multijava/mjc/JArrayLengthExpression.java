// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JArrayLengthExpression extends JExpression {
    private final JExpression prefix;

    public JArrayLengthExpression(TokenReference where, JExpression prefix) {
        super(where);
        this.prefix = prefix;
        setType(CStdType.Integer);
    }

    public JExpression prefix() {
        return prefix;
    }

    public void accept(MjcVisitor p) {
        p.visitArrayLengthExpression(this);
    }
}
