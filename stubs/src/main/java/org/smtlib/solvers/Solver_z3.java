// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.solvers;

import org.smtlib.SMT;

/** Z3 in SMT-LIB v2 mode reading from its input: exe -smt2 -in. */
public class Solver_z3 extends ProcessSolver {

    /** @param exe the z3 program; null means z3 on the PATH. The program starts with start(). */
    public Solver_z3(SMT.Configuration smtConfig, String exe) {
        super(exe == null ? "z3" : exe, "-smt2", "-in");
    }
}
