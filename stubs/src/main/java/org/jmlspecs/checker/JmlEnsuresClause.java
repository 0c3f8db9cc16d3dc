// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlEnsuresClause extends JmlPredicateClause {
    public JmlEnsuresClause(TokenReference where, JmlPredicate predOrNot) {
        super(where, predOrNot);
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlEnsuresClause(this);
    }
}
