// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlBehaviorSpec extends JmlHeavyweightSpec {
    public JmlBehaviorSpec(TokenReference where, JmlGeneralSpecCase specCase) {
        super(where, specCase);
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlBehaviorSpec(this);
    }
}
