// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.command;

import java.util.List;

import org.smtlib.ICommand;
import org.smtlib.IExpr;
import org.smtlib.ISort;
import org.smtlib.impl.Command;
import org.smtlib.impl.SMTExpr;

/** (define-sort name (parameters) sort) */
public class C_define_sort extends Command implements ICommand.Idefine_sort {
    private final IExpr.ISymbol sortSymbol;
    private final List<IExpr.ISymbol> parameters;
    private final ISort expression;

    public C_define_sort(IExpr.ISymbol sortSymbol, List<IExpr.ISymbol> parameters, ISort expression) {
        this.sortSymbol = sortSymbol;
        this.parameters = parameters;
        this.expression = expression;
    }

    /**
     * Only the sort symbol has an accessor; jSMTLIB's command also has parameters() and
     * expression().
     */
    @Override
    public IExpr.ISymbol sortSymbol() {
        return sortSymbol;
    }

    @Override
    public String toString() {
        return "(define-sort " + sortSymbol + " " + SMTExpr.list(null, parameters) + " " + expression + ")";
    }
}
