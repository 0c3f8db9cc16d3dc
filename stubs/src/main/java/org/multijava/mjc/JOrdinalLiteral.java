// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JOrdinalLiteral extends JExpression {
    private final Number value;

    public JOrdinalLiteral(TokenReference where, Number value, CType type) {
        super(where);
        this.value = value;
        setType(type);
    }

    public Number numberValue() {
        return value;
    }

    public void accept(MjcVisitor p) {
        p.visitOrdinalLiteral(this);
    }
}
