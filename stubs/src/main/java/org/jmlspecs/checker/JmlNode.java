// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.JPhylum;
import org.multijava.util.compiler.TokenReference;

public abstract class JmlNode extends JPhylum {
    protected JmlNode(TokenReference where) {
        super(where);
    }
}
