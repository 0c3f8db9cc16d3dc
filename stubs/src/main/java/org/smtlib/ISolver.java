// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib;

/** An SMT solver that answers SMT-LIB v2 commands. */
public interface ISolver {

    /** Starts the solver program. */
    IResponse start();

    /** Sends one command text and reads the solver's answer to it. */
    IResponse send(String command);

    IResponse get_value(IExpr... terms);

    /** Ends the solver program. */
    IResponse exit();
}
