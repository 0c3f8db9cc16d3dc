// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.solvers;

import org.smtlib.SMT;

/** CVC in SMT-LIB v2 mode reading from its input (Debian's cvc5): exe --lang=smt2 --incremental. */
public class Solver_cvc extends ProcessSolver {

    /** @param exe the cvc program; null means cvc5 on the PATH. The program starts with start(). */
    public Solver_cvc(SMT.Configuration smtConfig, String exe) {
        super(exe == null ? "cvc5" : exe, "--lang=smt2", "--incremental");
    }
}
