// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.solvers;

import org.smtlib.SMT;

/** Simplify: Debian has no package of it and it speaks no SMT-LIB v2, so every command answers with an error. */
public class Solver_simplify extends ProcessSolver {

    public Solver_simplify(SMT.Configuration smtConfig, String exe) {
        // exe is ignored and no program is started, unlike jSMTLIB, which runs exe.
        super();
    }
}
