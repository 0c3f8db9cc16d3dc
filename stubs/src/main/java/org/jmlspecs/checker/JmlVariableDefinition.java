// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.CType;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JVariableDefinition;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

/** A local variable of a method body or a quantified variable. */
public class JmlVariableDefinition extends JVariableDefinition {
    public JmlVariableDefinition(TokenReference where, String ident, CType type, JExpression expr, boolean nonNull) {
        super(where, ident, type, expr, nonNull);
    }

    @Override
    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlVariableDefinition(this);
    }
}
