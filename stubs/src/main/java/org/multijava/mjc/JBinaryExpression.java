// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** A binary expression; operands can be replaced. */
public abstract class JBinaryExpression extends JExpression {
    private final int oper;
    private JExpression left;
    private JExpression right;

    protected JBinaryExpression(TokenReference where, int oper, JExpression left, JExpression right) {
        super(where);
        this.oper = oper;
        this.left = left;
        this.right = right;
    }

    public int oper() {
        return oper;
    }

    public JExpression left() {
        return left;
    }

    public JExpression right() {
        return right;
    }

    public void setLeft(JExpression left) {
        this.left = left;
    }

    public void setRight(JExpression right) {
        this.right = right;
    }
}
