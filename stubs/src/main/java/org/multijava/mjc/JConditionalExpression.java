// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JConditionalExpression extends JExpression {
    private final JExpression cond;
    private final JExpression left;
    private final JExpression right;

    public JConditionalExpression(TokenReference where, JExpression cond, JExpression left, JExpression right) {
        super(where);
        this.cond = cond;
        this.left = left;
        this.right = right;
    }

    public JExpression cond() {
        return cond;
    }

    public JExpression left() {
        return left;
    }

    public JExpression right() {
        return right;
    }

    public void accept(MjcVisitor p) {
        p.visitConditionalExpression(this);
    }
}
