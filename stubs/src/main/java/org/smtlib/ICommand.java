// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib;

/** An SMT-LIB v2 command; toString() is its text. */
public interface ICommand {

    /** Sends the command to the solver and returns its answer. */
    IResponse execute(ISolver solver);

    interface Iassert extends ICommand {
        IExpr expr();
    }

    interface Ideclare_fun extends ICommand {
        IExpr.ISymbol symbol();
    }

    interface Idefine_sort extends ICommand {
        IExpr.ISymbol sortSymbol();
    }

    interface IScript {
    }
}
