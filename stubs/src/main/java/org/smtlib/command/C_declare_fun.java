// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.command;

import java.util.List;

import org.smtlib.ICommand;
import org.smtlib.IExpr;
import org.smtlib.ISort;
import org.smtlib.impl.Command;
import org.smtlib.impl.SMTExpr;

/** (declare-fun name (argument sorts) result sort) */
public class C_declare_fun extends Command implements ICommand.Ideclare_fun {
    private final IExpr.ISymbol symbol;
    private final List<ISort> argSorts;
    private final ISort resultSort;

    public C_declare_fun(IExpr.ISymbol symbol, List<ISort> argSorts, ISort resultSort) {
        this.symbol = symbol;
        this.argSorts = argSorts;
        this.resultSort = resultSort;
    }

    /**
     * Only the symbol has an accessor; jSMTLIB's command also has argSorts() and resultSort().
     */
    @Override
    public IExpr.ISymbol symbol() {
        return symbol;
    }

    @Override
    public String toString() {
        return "(declare-fun " + symbol + " " + SMTExpr.list(null, argSorts) + " " + resultSort + ")";
    }
}
