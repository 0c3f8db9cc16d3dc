// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlPredicate extends JmlNode {
    private final JmlSpecExpression specExpression;

    public JmlPredicate(TokenReference where, JmlSpecExpression specExpression) {
        super(where);
        this.specExpression = specExpression;
    }

    public JmlSpecExpression specExpression() {
        return specExpression;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlPredicate(this);
    }
}
