// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JSwitchGroup extends JPhylum {
    private final JSwitchLabel[] labels;
    private final JStatement[] statements;

    public JSwitchGroup(TokenReference where, JSwitchLabel[] labels, JStatement[] statements) {
        super(where);
        this.labels = labels;
        this.statements = statements;
    }

    public JSwitchLabel[] labels() {
        return labels;
    }

    public JStatement[] getStatements() {
        return statements;
    }

    public void accept(MjcVisitor p) {
        p.visitSwitchGroup(this);
    }
}
