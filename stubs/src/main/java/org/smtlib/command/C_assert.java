// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.command;

import org.smtlib.ICommand;
import org.smtlib.IExpr;
import org.smtlib.impl.Command;

/** (assert expr) */
public class C_assert extends Command implements ICommand.Iassert {
    private final IExpr expr;

    public C_assert(IExpr expr) {
        this.expr = expr;
    }

    @Override
    public IExpr expr() {
        return expr;
    }

    @Override
    public String toString() {
        return "(assert " + expr + ")";
    }
}
