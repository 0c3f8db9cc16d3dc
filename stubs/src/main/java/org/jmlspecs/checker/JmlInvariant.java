// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlInvariant extends JmlNode {
    private final JmlPredicate predicate;

    public JmlInvariant(TokenReference where, JmlPredicate predicate) {
        super(where);
        this.predicate = predicate;
    }

    public JmlPredicate predicate() {
        return predicate;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlInvariant(this);
    }
}
