// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** A field access `prefix.ident`; the prefix is explicit (`this` or a type name when implicit). */
public class JClassFieldExpression extends JExpression {
    private final JExpression prefix;
    private final String ident;
    private CField field;

    public JClassFieldExpression(TokenReference where, JExpression prefix, String ident) {
        super(where);
        this.prefix = prefix;
        this.ident = ident;
    }

    public JExpression prefix() {
        return prefix;
    }

    public String ident() {
        return ident;
    }

    public CField getField() {
        return field;
    }

    public void setField(CField field) {
        this.field = field;
    }

    public void accept(MjcVisitor p) {
        p.visitFieldExpression(this);
    }

    @Override
    public String toString() {
        return prefix + "." + ident;
    }
}
