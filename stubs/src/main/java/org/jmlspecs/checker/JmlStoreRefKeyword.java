// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlStoreRefKeyword extends JmlStoreRef {
    private final String keyword;

    public JmlStoreRefKeyword(TokenReference where, String keyword) {
        super(where);
        this.keyword = keyword;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlStoreRefKeyword(this);
    }
}
