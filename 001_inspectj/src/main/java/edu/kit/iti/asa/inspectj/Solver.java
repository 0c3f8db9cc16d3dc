/*
 * Holds one external SMT-LIB solver, chosen by name from the configuration, and hands a script to
 * one of four run modes. The constructor starts the solver. execute reads the configured run mode
 * and runs the matching strategy on the script, the solver and the method context. Only Unrolling
 * mode records a failed property, which get_failedProperty returns afterwards.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.InspectJRunMode;
import edu.kit.iti.asa.inspectj.solve.AutomaticUnroll;
import edu.kit.iti.asa.inspectj.solve.CEGAR;
import edu.kit.iti.asa.inspectj.solve.Simulation;
import edu.kit.iti.asa.inspectj.solve.Verification;

import org.smtlib.IExpr;
import org.smtlib.IResponse;
import org.smtlib.ISolver;
import org.smtlib.SMT;
import org.smtlib.impl.Script;
import org.smtlib.solvers.Solver_cvc;
import org.smtlib.solvers.Solver_simplify;
import org.smtlib.solvers.Solver_yices;
import org.smtlib.solvers.Solver_z3;

import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.MHGDominatorsFinder;

/**
 *  proving engine
 */
public class Solver {
	protected final IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;

	protected final InspectJGraph graph;

	protected final MethodContext mContext;

	/**
	 * Null until execute has run in Unrolling mode.
	 */
	protected String failedProperty;

	/**
	 * Stays null if the configured name, compared ignoring case, is none of z3, yices, cvc or
	 * simplify.
	 */
	protected ISolver solver; // the solver used in inspectj

	public Solver(MethodContext mContext, InspectJGraph inspectJGraph) {
		super();

		this.mContext = mContext;
		this.graph = inspectJGraph;

		// A new SMT instance whose configuration is passed to the chosen solver, together with the
		// configured command.
		SMT context = new SMT();

		InspectJConfigure config = InspectJConfigure.getInstance();
		if (config.getSolver().equalsIgnoreCase("z3")) {
			solver = new Solver_z3(context.smtConfig, config.getSolverCommand());

		} else if (config.getSolver().equalsIgnoreCase("yices")) {
			solver = new Solver_yices(context.smtConfig, config.getSolverCommand());
		} else if (config.getSolver().equalsIgnoreCase("cvc")) {
			solver = new Solver_cvc(context.smtConfig, config.getSolverCommand());
		} else if (config.getSolver().equalsIgnoreCase("simplify")) {
			solver = new Solver_simplify(context.smtConfig, config.getSolverCommand());
		}



		new MHGDominatorsFinder(new BriefUnitGraph(mContext.getMethod().retrieveActiveBody()));
	}
	

	/**
	 * Returns the response of the selected strategy, or null if the run mode matches none of the
	 * four.
	 */
	public IResponse execute(Script script) {
		IResponse r = null;

		InspectJRunMode rm = InspectJConfigure.getInstance().getRunMode();
		if (rm.equals(InspectJRunMode.Simulation)) {
			r = new Simulation(script, solver, mContext).run();
		} else if (rm.equals(InspectJRunMode.Verification)) {
			r = new Verification(script, solver, mContext).run();
		} else if (rm.equals(InspectJRunMode.Unrolling)) {
			AutomaticUnroll a =  new AutomaticUnroll(script, solver, mContext);
			r = a.run();
			// Kept so that callers can find out which property failed after an unrolling run.
			failedProperty = a.getFailedProperty();
		} else if (rm.equals(InspectJRunMode.CEGAR)) {
			r = new CEGAR(script, solver, mContext).run();
		}

		return r;
	}

	//fetch the failedProp
	public String get_failedProperty() {
		return failedProperty;
	}
}
