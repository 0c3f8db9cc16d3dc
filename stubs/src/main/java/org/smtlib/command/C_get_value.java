// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.command;

import java.util.List;

import org.smtlib.IExpr;
import org.smtlib.impl.Command;
import org.smtlib.impl.SMTExpr;

/** (get-value (t1 ... tn)) */
public class C_get_value extends Command {
    private final List<IExpr> terms;

    public C_get_value(List<IExpr> terms) {
        this.terms = terms;
    }

    @Override
    public String toString() {
        return "(get-value " + SMTExpr.list(null, terms) + ")";
    }
}
