// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** An expression with its static type. */
public abstract class JExpression extends JPhylum {
    private CType type;

    protected JExpression(TokenReference where) {
        super(where);
    }

    public CType getType() {
        return type;
    }

    public void setType(CType type) {
        this.type = type;
    }
}
