// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.JStatement;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlLoopStatement extends JStatement {
    private final JmlLoopInvariant[] loopInvariants;
    private final JStatement loopStmt;

    public JmlLoopStatement(TokenReference where, JmlLoopInvariant[] loopInvariants, JStatement loopStmt) {
        super(where);
        this.loopInvariants = loopInvariants;
        this.loopStmt = loopStmt;
    }

    public JmlLoopInvariant[] loopInvariants() {
        return loopInvariants;
    }

    public JStatement loopStmt() {
        return loopStmt;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlLoopStatement(this);
    }
}
