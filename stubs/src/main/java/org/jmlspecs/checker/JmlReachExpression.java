// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlReachExpression extends JmlExpression {
    private final JmlStoreRefExpression storeRefExpression;

    public JmlReachExpression(TokenReference where, JmlStoreRefExpression storeRefExpression) {
        super(where);
        this.storeRefExpression = storeRefExpression;
    }

    public JmlStoreRefExpression storeRefExpression() {
        return storeRefExpression;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlReachExpression(this);
    }
}
