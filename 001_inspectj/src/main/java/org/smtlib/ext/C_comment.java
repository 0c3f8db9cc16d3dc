package org.smtlib.ext;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;

import org.smtlib.ICommand;
import org.smtlib.IResponse;
import org.smtlib.ISolver;

/**
 * A comment line (; text) in a script; it is never sent to the solver.
 */
public class C_comment implements ICommand {

	private final String text;

	public C_comment(String text) {
		this.text = text;
	}

	@Override
	public IResponse execute(ISolver solver) {
		// Reports success without contacting the solver, so a script can run through its comments.
		return InspectJConfigure.getInstance().getSMTContext().smtConfig.responseFactory.success();
	}

	@Override
	public String toString() {
		// The leading ";" makes the printed line an SMT-LIB comment.
		return "; " + text;
	}
}
