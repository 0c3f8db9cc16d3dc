// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.command;

import org.smtlib.IExpr;
import org.smtlib.impl.Command;

/** (set-logic name) */
public class C_set_logic extends Command {
    private final IExpr.ISymbol logic;

    public C_set_logic(IExpr.ISymbol logic) {
        this.logic = logic;
    }

    @Override
    public String toString() {
        return "(set-logic " + logic + ")";
    }
}
