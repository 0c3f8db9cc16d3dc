// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JStringLiteral extends JExpression {
    private final String value;

    public JStringLiteral(TokenReference where, String value) {
        super(where);
        this.value = value;
        setType(CStdType.String);
    }

    public String stringValue() {
        return value;
    }

    public void accept(MjcVisitor p) {
        p.visitStringLiteral(this);
    }
}
