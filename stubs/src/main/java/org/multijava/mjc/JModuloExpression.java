// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JModuloExpression extends JBinaryExpression {
    public JModuloExpression(TokenReference where, int oper, JExpression left, JExpression right) {
        super(where, oper, left, right);
    }

    public void accept(MjcVisitor p) {
        p.visitModuloExpression(this);
    }
}
