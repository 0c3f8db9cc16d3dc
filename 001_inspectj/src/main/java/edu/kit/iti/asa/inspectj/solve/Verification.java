/*
 * Checks a list of SMT-LIB commands for satisfiability and, when satisfiable, logs a
 * counterexample read from the model. run first writes the formulas to a file, then starts the
 * solver, asserts each command through check_sat, logs the run mode, method and class with the
 * response, and exits the solver before returning that response. Unlike AutomaticUnroll, the dump
 * and the counterexample logging do not depend on debug mode.
 */
package edu.kit.iti.asa.inspectj.solve;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.MethodContext;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import org.smtlib.ICommand;
import org.smtlib.IExpr;
import org.smtlib.IResponse;
import org.smtlib.ISolver;
import org.smtlib.command.C_check_sat;
import org.smtlib.command.C_get_value;
import org.smtlib.impl.Script;

import soot.Local;
import soot.SootField;

public class Verification {

	private final List<ICommand> commands;
	private final IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;
	private final MethodContext mContext;
	private final IResponse.IFactory rfactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.responseFactory;
	private final ISolver solver;

	public Verification(List<ICommand> commands, ISolver solver, MethodContext mContext) {
		this.commands = commands;
		this.solver = solver;
		this.mContext = mContext;
	}

	public Verification(Script script, ISolver solver, MethodContext mContext) {
		this.commands = script.commands();
		this.solver = solver;
		this.mContext = mContext;
	}

	/**
	 * Each command must be answered with success; the first other reply exits the solver and
	 * raises InspectJException before any check-sat is sent.
	 */
	private IResponse check_sat(List<ICommand> commands) {
		IResponse r = null;
		for (ICommand c : commands) {
			r = c.execute(solver);
			if (!r.equals(rfactory.success())) {
				solver.exit();
				throw new InspectJException(String.format("Error to write formulas %s, respond: %s", c, r));
			}
		}

		return new C_check_sat().execute(solver);
	}

	private void dumpFormulasTo(String filename, List<ICommand> formulas) {
		try {
			// Files go under an InspectJOutput directory in the working directory, e.g. user.dir
			// /w gives /w/InspectJOutput/origin_formulas.smt2; FileWriter does not create that
			// directory, and an IOException it raises is caught so solving still goes on.
			String rootPath = System.getProperty("user.dir") + System.getProperty("file.separator")
					+ "InspectJOutput";
			String tf = rootPath + System.getProperty("file.separator") + filename;

			FileWriter file = new FileWriter(new File(tf));
			for (ICommand command : formulas) {
				file.write(String.format("%s%s", command.toString(), System.getProperty("line.separator")));
			}
			file.flush();
			file.close();
		} catch (IOException e) {
		}
	}

	public IResponse run() {
		// The dump happens before the solver starts, so it is written even when a command is later
		// rejected.
		this.dumpFormulasTo("origin_formulas.smt2", commands);
		
		solver.start();

		IResponse r = check_sat(commands);

		Logging.log(Level.INFO, String.format("; %s method %s in %s responses %s", InspectJConfigure.getInstance().getRunMode(), InspectJConfigure.getInstance().getMethodName(), InspectJConfigure.getInstance().getClassName(), r));
	
		// Model values are queried one symbol at a time: each receiver and parameter local by its
		// name, then, for instance methods, each field of the declaring class.
		if (r.equals(rfactory.sat())) {
			System.out.println("========== Begin: CounterExample =============");
			for (Local l : mContext.getReceiver()) {
				IExpr t = efactory.symbol(l.getName());
				IResponse value = new C_get_value(Collections.singletonList(t)).execute(solver);
				Logging.log(Level.INFO, value.toString());
			}
			for (Local l : mContext.getParameters()) {
				IExpr t = efactory.symbol(l.getName());
				IResponse value = new C_get_value(Collections.singletonList(t)).execute(solver);
				Logging.log(Level.INFO, value.toString());
			}
			if (!mContext.getMethod().isStatic()) {
				for (SootField sf : mContext.getMethod().getDeclaringClass().getFields()) {
					// A field f is read as the array f_0 selected at @this_0, e.g. (select f_0
					// @this_0).
					IExpr t = efactory.fcn(efactory.symbol("select"),
							efactory.symbol(sf.getName() + "_0"),
							efactory.symbol("@this_0"));
					IResponse value = new C_get_value(Collections.singletonList(t)).execute(solver);
					Logging.log(Level.INFO, value.toString());
				}
			}
			Logging.log(Level.INFO, "========== End: CounterExample =============");
		}
		if (r.equals(rfactory.unsat())) {
			Logging.log(Level.INFO, "No counterexamples found in current scope");
		}
		if (r.equals(rfactory.unknown())) {
			Logging.log(Level.INFO, "unknown");
		}

		// Exiting happens for every result, so any further model queries must come before this
		// line.
		solver.exit();
		return r;
	}
}
