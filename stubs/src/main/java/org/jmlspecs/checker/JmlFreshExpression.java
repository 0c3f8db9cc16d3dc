// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.CStdType;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlFreshExpression extends JmlExpression {
    private final JmlSpecExpression[] specExpressionList;

    public JmlFreshExpression(TokenReference where, JmlSpecExpression[] specExpressionList) {
        super(where);
        this.specExpressionList = specExpressionList;
        setType(CStdType.Boolean);
    }

    public JmlSpecExpression[] specExpressionList() {
        return specExpressionList;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlFreshExpression(this);
    }
}
