// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.impl;

import java.util.ArrayList;
import java.util.List;

import org.smtlib.ICommand;

/** A list of commands in the order they were added. */
public class Script implements ICommand.IScript {
    private final List<ICommand> commands = new ArrayList<>();

    public void add(ICommand command) {
        commands.add(command);
    }

    public List<ICommand> commands() {
        return commands;
    }
}
