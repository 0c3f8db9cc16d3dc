// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** A declared variable: parameter, local or quantified variable. */
public abstract class JLocalVariable extends JPhylum {
    private final String ident;
    private final CType type;
    private final JExpression expr;
    private final boolean nonNull;

    protected JLocalVariable(TokenReference where, String ident, CType type, JExpression expr, boolean nonNull) {
        super(where);
        this.ident = ident;
        this.type = type;
        this.expr = expr;
        this.nonNull = nonNull;
    }

    public String ident() {
        return ident;
    }

    public CType getType() {
        return type;
    }

    /** The initializer, or null. */
    public JExpression expr() {
        return expr;
    }

    public boolean isDeclaredNonNull() {
        return nonNull;
    }
}
