// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.JExpression;
import org.multijava.util.compiler.TokenReference;

public abstract class JmlExpression extends JExpression {
    protected JmlExpression(TokenReference where) {
        super(where);
    }
}
