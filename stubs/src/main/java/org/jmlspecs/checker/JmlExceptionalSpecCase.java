// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlExceptionalSpecCase extends JmlGeneralSpecCase {
    public JmlExceptionalSpecCase(TokenReference where, JmlRequiresClause[] specHeader, JmlSpecBody specBody) {
        super(where, specHeader, specBody);
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlExceptionalSpecCase(this);
    }
}
