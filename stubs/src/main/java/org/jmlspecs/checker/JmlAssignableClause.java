// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlAssignableClause extends JmlSpecBodyClause {
    private final JmlStoreRef[] storeRefs;

    public JmlAssignableClause(TokenReference where, JmlStoreRef[] storeRefs) {
        super(where);
        this.storeRefs = storeRefs;
    }

    public JmlStoreRef[] storeRefs() {
        return storeRefs;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlAssignableClause(this);
    }
}
