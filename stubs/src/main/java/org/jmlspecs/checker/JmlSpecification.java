// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlSpecification extends JmlNode {
    private final JmlSpecCase[] specCases;

    public JmlSpecification(TokenReference where, JmlSpecCase[] specCases) {
        super(where);
        this.specCases = specCases;
    }

    public JmlSpecCase[] specCases() {
        return specCases;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlSpecification(this);
    }
}
