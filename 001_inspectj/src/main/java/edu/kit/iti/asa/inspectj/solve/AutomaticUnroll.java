/*
 * Sends a list of SMT-LIB commands to a solver, checks them for satisfiability and, on a
 * satisfiable result, records which loop tag the model sets to true. run starts the solver,
 * asserts each command through check_sat, optionally logs model values of the method's receiver,
 * parameters and instance fields, then exits the solver and returns the check-sat response. The
 * tag it finds is read afterwards through getFailedProperty, which stays null until run finds one.
 */
package edu.kit.iti.asa.inspectj.solve;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.MethodContext;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.InspectJConstants;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;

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

public class AutomaticUnroll {

	private final List<ICommand> commands;
	/**
	 * Both factories are taken from the configuration singleton when the object is built, so the
	 * SMT context must already be available at construction.
	 */
	private final IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;
	private final MethodContext mContext;
	private final IResponse.IFactory rfactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.responseFactory;
	private final ISolver solver;
	/**
	 * Set only inside run, to the first loop tag whose model value is true; it keeps its initial
	 * null otherwise.
	 */
	private String failedProperty;

	public AutomaticUnroll(List<ICommand> commands, ISolver solver, MethodContext mContext) {
		this.commands = commands;
		this.solver = solver;
		this.mContext = mContext;
	}

	public AutomaticUnroll(Script script, ISolver solver, MethodContext mContext) {
		this.commands = script.commands();
		this.solver = solver;
		this.mContext = mContext;
	}

	/**
	 * Sends each command in order and requires success for each one; on the first other reply it
	 * exits the solver and throws, so no check-sat is issued. An empty list goes straight to
	 * check-sat.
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
			FileWriter file = new FileWriter(filename);
			for (ICommand command : formulas) {
				file.write(String.format("%s%s", command.toString(), System.getProperty("line.separator")));
			}
			file.flush();
			file.close();
		} catch (IOException e) {
		}
	}

	public String getFailedProperty() {
		return failedProperty;
	}

	public ISolver getSolver(){
		return solver;
	}

	public IResponse run() {
		
		solver.start();

		// In debug mode the formulas are written to origin_formulas.smt2 relative to the working
		// directory before solving.
		if (InspectJConfigure.getInstance().isDebug()) {
			this.dumpFormulasTo("origin_formulas.smt2", commands);
		}

		IResponse r = check_sat(commands);
		
		if (r.equals(rfactory.sat())) {
			if (InspectJConfigure.getInstance().isDebug()) {
				for (Local l : mContext.getReceiver()) {
					IExpr t = efactory.symbol(l.getName());
					Logging.log(Level.INFO,  new C_get_value(Collections.singletonList(t)).execute(solver).toString());
				}
				for (Local l : mContext.getParameters()) {
					IExpr t = efactory.symbol(l.getName());
					Logging.log(Level.INFO,  new C_get_value(Collections.singletonList(t)).execute(solver).toString());
				}
				if (!mContext.getMethod().isStatic()) {
					for (SootField sf : mContext.getMethod().getDeclaringClass().getFields()) {
						// Instance fields are modelled as arrays indexed by the object, so a field
						// named count is read as (select count_0 @this_0).
						IExpr t = efactory.fcn(efactory.symbol("select"),
								efactory.symbol(sf.getName() + "_0"),
								efactory.symbol("@this_0"));
						Logging.log(Level.INFO, new C_get_value(Collections.singletonList(t)).execute(solver).toString());
					}
				}
			}

			// remember the first loop tag the model evaluates to true
			for (String s : InspectJConstants.getLoopTagToSwapCondStmt().keySet()) {
				IResponse response = solver.get_value(efactory.symbol(s));
				// The value is taken as the fourth space-separated token of the printed response
				// and compared case-insensitively with true.
				String res = response.toString().split(" ")[3];
				if (res.equalsIgnoreCase("true")) {
					failedProperty = s;
					break;
				}
			}
		}
		if (r.equals(rfactory.unsat())) {
			Logging.log(Level.INFO, String.format("unrolling loops enough: %d times.", InspectJConfigure.getInstance().getUnroll()));
		}
		if (r.equals(rfactory.unknown())) {
			Logging.log(Level.INFO, "unknown");
		}
		
		// Exiting here ends the session for every result, so all model queries must happen above
		// this line.
		solver.exit();
		return r;
	}
}
