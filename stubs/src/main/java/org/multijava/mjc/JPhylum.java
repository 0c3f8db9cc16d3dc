// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** Base of all AST nodes. */
public abstract class JPhylum {
    private final TokenReference where;

    protected JPhylum(TokenReference where) {
        this.where = where;
    }

    public TokenReference getTokenReference() {
        return where;
    }

    /** Calls the visit method of this node's own kind. */
    public abstract void accept(MjcVisitor p);
}
