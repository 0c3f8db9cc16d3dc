// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JTypeNameExpression extends JExpression {
    public JTypeNameExpression(TokenReference where, CClassType classType) {
        super(where);
        setType(classType);
    }

    public void accept(MjcVisitor p) {
        p.visitTypeNameExpression(this);
    }
}
