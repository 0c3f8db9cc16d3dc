// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

/** A method declaration with its own and its combined (inherited, joined with also) specification. */
public class JmlMethodDeclaration extends JmlMemberDeclaration {
    JmlSpecification specification;
    JmlSpecification combined;

    JmlMethodDeclaration(TokenReference where, String name) {
        super(where, name);
    }

    /** The specification cases of this method and of the methods it overrides, or null if none. */
    public JmlSpecification getCombinedSpecification() {
        return combined;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlMethodDeclaration(this);
    }
}
