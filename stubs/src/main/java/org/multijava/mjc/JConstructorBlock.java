// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

public class JConstructorBlock extends JBlock {
    private final JStatement blockCall;

    public JConstructorBlock(TokenReference where, JStatement[] body, JStatement blockCall) {
        super(where, body);
        this.blockCall = blockCall;
    }

    public JStatement blockCall() {
        return blockCall;
    }

    public void accept(MjcVisitor p) {
        p.visitConstructorBlock(this);
    }
}
