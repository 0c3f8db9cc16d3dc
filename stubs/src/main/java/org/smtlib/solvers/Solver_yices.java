// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.solvers;

import org.smtlib.SMT;

/** Yices: Debian has no package of it, so every command answers with an error. */
public class Solver_yices extends ProcessSolver {

    public Solver_yices(SMT.Configuration smtConfig, String exe) {
        // exe is ignored and no program is started, unlike jSMTLIB, which runs exe.
        super();
    }
}
