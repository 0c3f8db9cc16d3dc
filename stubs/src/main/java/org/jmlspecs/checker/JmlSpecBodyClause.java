// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.util.compiler.TokenReference;

public abstract class JmlSpecBodyClause extends JmlNode {
    protected JmlSpecBodyClause(TokenReference where) {
        super(where);
    }
}
