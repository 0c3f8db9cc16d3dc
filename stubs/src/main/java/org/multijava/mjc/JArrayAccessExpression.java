// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JArrayAccessExpression extends JExpression {
    private final JExpression prefix;
    private final JExpression accessor;

    public JArrayAccessExpression(TokenReference where, JExpression prefix, JExpression accessor) {
        super(where);
        this.prefix = prefix;
        this.accessor = accessor;
    }

    public JExpression prefix() {
        return prefix;
    }

    public JExpression accessor() {
        return accessor;
    }

    public void accept(MjcVisitor p) {
        p.visitArrayAccessExpression(this);
    }
}
