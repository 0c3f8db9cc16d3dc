// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** `this`, typed by its class. */
public class JThisExpression extends JExpression {
    public JThisExpression(TokenReference where, CClass self) {
        super(where);
        setType(self.getType());
    }

    public void accept(MjcVisitor p) {
        p.visitThisExpression(this);
    }

    @Override
    public String toString() {
        return "this";
    }
}
