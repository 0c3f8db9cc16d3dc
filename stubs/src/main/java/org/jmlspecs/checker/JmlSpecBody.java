// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlSpecBody extends JmlNode {
    private final JmlSpecBodyClause[] specClauses;

    public JmlSpecBody(TokenReference where, JmlSpecBodyClause[] specClauses) {
        super(where);
        this.specClauses = specClauses;
    }

    public JmlSpecBodyClause[] specClauses() {
        return specClauses;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlSpecBody(this);
    }
}
