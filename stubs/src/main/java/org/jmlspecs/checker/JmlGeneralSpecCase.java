// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.util.compiler.TokenReference;

public abstract class JmlGeneralSpecCase extends JmlSpecCase {
    private final JmlRequiresClause[] specHeader;
    private final JmlSpecBody specBody;

    protected JmlGeneralSpecCase(TokenReference where, JmlRequiresClause[] specHeader, JmlSpecBody specBody) {
        super(where);
        this.specHeader = specHeader;
        this.specBody = specBody;
    }

    public JmlRequiresClause[] specHeader() {
        return specHeader;
    }

    public JmlSpecBody specBody() {
        return specBody;
    }

    public boolean hasSpecHeader() {
        return specHeader.length > 0;
    }

    public boolean hasSpecBody() {
        return specBody != null;
    }
}
