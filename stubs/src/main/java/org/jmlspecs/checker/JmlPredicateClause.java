// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.util.compiler.TokenReference;

public abstract class JmlPredicateClause extends JmlSpecBodyClause {
    private final JmlPredicate predOrNot;

    protected JmlPredicateClause(TokenReference where, JmlPredicate predOrNot) {
        super(where);
        this.predOrNot = predOrNot;
    }

    public JmlPredicate predOrNot() {
        return predOrNot;
    }
}
