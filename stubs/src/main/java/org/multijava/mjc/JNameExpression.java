// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** An unresolved name. */
public class JNameExpression extends JExpression {
    private final String name;

    public JNameExpression(TokenReference where, String name) {
        super(where);
        this.name = name;
    }

    public void accept(MjcVisitor p) {
        p.visitNameExpression(this);
    }

    @Override
    public String toString() {
        return name;
    }
}
