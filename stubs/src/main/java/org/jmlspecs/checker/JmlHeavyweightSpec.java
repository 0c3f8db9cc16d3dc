// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.util.compiler.TokenReference;

public abstract class JmlHeavyweightSpec extends JmlSpecCase {
    private final JmlGeneralSpecCase specCase;

    protected JmlHeavyweightSpec(TokenReference where, JmlGeneralSpecCase specCase) {
        super(where);
        this.specCase = specCase;
    }

    public JmlGeneralSpecCase specCase() {
        return specCase;
    }
}
