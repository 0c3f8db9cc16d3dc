// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.command;

import org.smtlib.impl.Command;

/** (check-sat) */
public class C_check_sat extends Command {

    @Override
    public String toString() {
        return "(check-sat)";
    }
}
