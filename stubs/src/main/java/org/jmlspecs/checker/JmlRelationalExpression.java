// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.CStdType;
import org.multijava.mjc.JBinaryExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlRelationalExpression extends JBinaryExpression {
    public JmlRelationalExpression(TokenReference where, int oper, JExpression left, JExpression right) {
        super(where, oper, left, right);
        setType(CStdType.Boolean);
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlRelationalExpression(this);
    }
}
