// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.CType;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlResultExpression extends JmlExpression {
    public JmlResultExpression(TokenReference where, CType resultType) {
        super(where);
        setType(resultType);
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlResultExpression(this);
    }
}
