// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.impl;

import org.smtlib.ICommand;
import org.smtlib.IResponse;
import org.smtlib.ISolver;

/** A command that is executed by sending its SMT-LIB text to the solver. */
public abstract class Command implements ICommand {

    @Override
    public IResponse execute(ISolver solver) {
        return solver.send(toString());
    }
}
