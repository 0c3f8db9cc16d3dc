// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.CType;
import org.multijava.mjc.JFormalParameter;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

/** A method parameter; index() is its 0-based position, the Jimple parameter index. */
public class JmlFormalParameter extends JFormalParameter {
    private final int index;

    public JmlFormalParameter(TokenReference where, String ident, CType type, boolean nonNull, int index) {
        super(where, ident, type, nonNull);
        this.index = index;
    }

    public int index() {
        return index;
    }

    @Override
    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlFormalParameter(this);
    }
}
