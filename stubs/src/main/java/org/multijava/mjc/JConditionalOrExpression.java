// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JConditionalOrExpression extends JBinaryExpression {
    public JConditionalOrExpression(TokenReference where, int oper, JExpression left, JExpression right) {
        super(where, oper, left, right);
        setType(CStdType.Boolean);
    }

    public void accept(MjcVisitor p) {
        p.visitConditionalOrExpression(this);
    }
}
