// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlOldExpression extends JmlExpression {
    private final JmlSpecExpression specExpression;

    public JmlOldExpression(TokenReference where, JmlSpecExpression specExpression) {
        super(where);
        this.specExpression = specExpression;
        setType(specExpression.getType());
    }

    public JmlSpecExpression specExpression() {
        return specExpression;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlOldExpression(this);
    }
}
