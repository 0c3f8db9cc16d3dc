// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.CStdType;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlNonNullElementsExpression extends JmlExpression {
    private final JmlSpecExpression specExpression;

    public JmlNonNullElementsExpression(TokenReference where, JmlSpecExpression specExpression) {
        super(where);
        this.specExpression = specExpression;
        setType(CStdType.Boolean);
    }

    public JmlSpecExpression specExpression() {
        return specExpression;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlNonNullElementsExpression(this);
    }
}
