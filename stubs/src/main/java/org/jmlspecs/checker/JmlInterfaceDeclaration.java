// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlInterfaceDeclaration extends JmlTypeDeclaration {
    JmlInterfaceDeclaration(TokenReference where, JmlSourceClass owner) {
        super(where, owner);
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlInterfaceDeclaration(this);
    }
}
