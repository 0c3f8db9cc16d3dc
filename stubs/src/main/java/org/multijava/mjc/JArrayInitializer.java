// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JArrayInitializer extends JExpression {
    private final JExpression[] elems;

    public JArrayInitializer(TokenReference where, JExpression[] elems) {
        super(where);
        this.elems = elems;
    }

    public JExpression[] elems() {
        return elems;
    }

    public void accept(MjcVisitor p) {
        p.visitArrayInitializer(this);
    }
}
