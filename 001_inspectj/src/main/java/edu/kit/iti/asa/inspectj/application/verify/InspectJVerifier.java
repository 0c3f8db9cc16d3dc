/*
 * Runs the verification pipeline for one method: load Java and JML, linearize to get the
 * SootMethod, build its method context, build a control flow graph from the method's active body
 * and that context, generate an SMT script, then hand the script to the solver. Formula generation
 * and solving both take the same context and graph, so these steps must run in this order. Each
 * step logs its own elapsed time.
 */
package edu.kit.iti.asa.inspectj.application.verify;

import edu.kit.iti.asa.inspectj.InspectJGraph;
import edu.kit.iti.asa.inspectj.InspectJGraphBuilder;
import edu.kit.iti.asa.inspectj.Linearization;
import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.MethodContext;
import edu.kit.iti.asa.inspectj.MethodContextBuilder;
import edu.kit.iti.asa.inspectj.Solver;
import edu.kit.iti.asa.inspectj.application.AbstractInspectJEngine;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.genFormulas.FormulaGenerator;
import edu.kit.iti.asa.inspectj.integration.ClassAndSpecLoader;
import edu.kit.iti.asa.inspectj.visualization.GraphGenerator;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.smtlib.impl.Script;

import soot.SootMethod;
import soot.toolkits.graph.BriefUnitGraph;

/**
 * Verify a program by generating logical formulas and solving them.
 * <p>
 * 
 * The workflow can basically be described as: <br>
 * <br>
 * Load program <b>P</b> in Java and JML, linearize program <b>P</b>, build the
 * method context, build the control flow graph <b>G</b>, generate the logical
 * formula <b>F</b> based on control flow graph <b>G</b>, finally solve the
 * formula <b>F</b> with the solver.
 * 
 * 
 */
public class InspectJVerifier extends AbstractInspectJEngine {
	@Override
	public void run() {
		// Holds the start time of the current step and is reset after each step, so each logged
		// duration covers only that step.
		long last = System.nanoTime();
		Logging.log(Level.INFO, "Loading Java and JML ...");
		new ClassAndSpecLoader().process();
		// toSeconds truncates, so a step shorter than one second logs as 0 s.
		Logging.log(Level.INFO, String.format(" %s s", TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - last)));
		last = System.nanoTime();

		Logging.log(Level.INFO, "Linearization ...");
		SootMethod sMethod = new Linearization().run();
		Logging.log(Level.INFO, String.format(" %s s", TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - last)));
		last = System.nanoTime();

		Logging.log(Level.INFO, "building method context ...");
		MethodContextBuilder contextBuilder = new MethodContextBuilder(new MethodContext(sMethod));
		MethodContext mContext = contextBuilder.build();
		Logging.log(Level.INFO, String.format(" %s s", TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - last)));
		last = System.nanoTime();

		Logging.log(Level.INFO, "building cfg ...");
		// The context is built first because the graph builder takes it alongside the unit graph
		// of the linearized method's body.
		InspectJGraphBuilder graphBuilder = new InspectJGraphBuilder(new BriefUnitGraph(sMethod.retrieveActiveBody()),
				mContext);
		InspectJGraph inspectJGraph = graphBuilder.build();
		Logging.log(Level.INFO, String.format(" %s s", TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - last)));
		last = System.nanoTime();

		Logging.log(Level.INFO, "generating formulas ...");
		FormulaGenerator generator = new FormulaGenerator(mContext, inspectJGraph);

		Script script = generator.generateFormula();
		Logging.log(Level.INFO, String.format(" %s s", TimeUnit.NANOSECONDS.toSeconds(System.nanoTime() - last)));
		last = System.nanoTime();

		// Only InspectJException is caught and logged; the run then still reaches the optional
		// visualization.
		try {
			Logging.log(Level.INFO, "solving formulas ...");
			Solver solver = new Solver(mContext, inspectJGraph);
			solver.execute(script);

			// Unlike the earlier steps, solver time is logged in fractional seconds, e.g.
			// 1500000000 ns logs as 1.5 s.
			Logging.log(Level.INFO, String.format(" %s s", (System.nanoTime() - last) * 1e-09));
			last = System.nanoTime();
		} catch (InspectJException ie) {
			Logging.log(Level.SEVERE, ie.getMessage());
			Logging.log(Level.INFO, String.format(" %s s", (System.nanoTime() - last) * 1e-09));
			last = System.nanoTime();
		}

		if (InspectJConfigure.getInstance().isGenGraph()) {
			Logging.log(Level.INFO, "visualizing the CFG ...");
			GraphGenerator.create(sMethod);
			// Visualization time is logged in whole milliseconds.
			Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
		}
	}

}
