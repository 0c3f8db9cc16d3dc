// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.command;

import org.smtlib.IExpr;
import org.smtlib.impl.Command;

/** (set-option :keyword value) */
public class C_set_option extends Command {
    private final IExpr.IKeyword option;
    private final IExpr value;

    public C_set_option(IExpr.IKeyword option, IExpr value) {
        this.option = option;
        this.value = value;
    }

    @Override
    public String toString() {
        return "(set-option " + option + " " + value + ")";
    }
}
