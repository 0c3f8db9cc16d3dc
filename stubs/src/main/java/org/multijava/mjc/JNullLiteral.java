// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JNullLiteral extends JExpression {
    public JNullLiteral(TokenReference where) {
        super(where);
        setType(CStdType.Null);
    }

    public void accept(MjcVisitor p) {
        p.visitNullLiteral(this);
    }
}
