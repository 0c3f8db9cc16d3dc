// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** A statement; its token reference carries the line of its first token. */
public abstract class JStatement extends JPhylum {
    protected JStatement(TokenReference where) {
        super(where);
    }
}
