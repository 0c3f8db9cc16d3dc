// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.util.compiler.TokenReference;

/** The declaration of a class, interface or method. */
public abstract class JmlMemberDeclaration extends JmlNode {
    private final String name;

    protected JmlMemberDeclaration(TokenReference where, String name) {
        super(where);
        this.name = name;
    }

    public String stringRepresentation() {
        return getClass().getSimpleName() + " " + name + " (" + getTokenReference() + ")";
    }
}
