// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JArrayDimsAndInits extends JExpression {
    private final JExpression[] dims;
    private final JArrayInitializer init;

    public JArrayDimsAndInits(TokenReference where, JExpression[] dims, JArrayInitializer init) {
        super(where);
        this.dims = dims;
        this.init = init;
    }

    public JExpression[] dims() {
        return dims;
    }

    public JArrayInitializer init() {
        return init;
    }

    public void accept(MjcVisitor p) {
        p.visitArrayDimsAndInit(this);
    }
}
