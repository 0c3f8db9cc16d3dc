/*
 * Runs a single verification pass: it loads the class and its specification, linearizes the target
 * method, builds its method context and control-flow graph, turns them into an SMT script and
 * solves it. Each phase logs its elapsed time in milliseconds, measured from the shared last
 * timestamp. The CFG image is produced after solving on every run.
 */
package edu.kit.iti.asa.inspectj.application.simulate;

import edu.kit.iti.asa.inspectj.InspectJGraph;
import edu.kit.iti.asa.inspectj.InspectJGraphBuilder;
import edu.kit.iti.asa.inspectj.Linearization;
import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.MethodContext;
import edu.kit.iti.asa.inspectj.MethodContextBuilder;
import edu.kit.iti.asa.inspectj.Solver;
import edu.kit.iti.asa.inspectj.application.AbstractInspectJEngine;
import edu.kit.iti.asa.inspectj.genFormulas.FormulaGenerator;
import edu.kit.iti.asa.inspectj.integration.ClassAndSpecLoader;
import edu.kit.iti.asa.inspectj.visualization.GraphGenerator;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.smtlib.impl.Script;

import soot.SootMethod;
import soot.toolkits.graph.BriefUnitGraph;

public class InspectJSimulator extends AbstractInspectJEngine {
	@Override
	public void run() {
		long last = System.nanoTime();
		Logging.log(Level.INFO, "Loading Java and JML ...");
		// The returned class is not kept; this call must still run before Linearization, which
		// yields the method on its own.
		new ClassAndSpecLoader().process();
		Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
		last = System.nanoTime();
		
		Logging.log(Level.INFO, "Linearization ...");
		// Linearization picks and prepares the target method itself and returns it, so no method
		// name is looked up here.
		SootMethod sMethod = new Linearization().run();
		Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
		last = System.nanoTime();
		
		Logging.log(Level.INFO, "building method context ...");
		MethodContext mContext = new MethodContextBuilder(new MethodContext(sMethod)).build();
		Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
		last = System.nanoTime();

		Logging.log(Level.INFO, "building cfg ...");
		// The graph is built from the body as linearization left it, paired with the context built
		// from the same method.
		InspectJGraph inspectJGraph = new InspectJGraphBuilder(new BriefUnitGraph(
                sMethod.retrieveActiveBody()),
                mContext)
                .build();
        Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
        last = System.nanoTime();

		Logging.log(Level.INFO, "generating formulas ...");
		Script script = new FormulaGenerator(mContext, inspectJGraph)
				.generateFormula();
		Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
		last = System.nanoTime();

		Logging.log(Level.INFO, "solving formulas ...");
		Solver solver = new Solver(mContext, inspectJGraph);
		// The solver's response is not checked here, so this engine never loops or stops early on
		// the result.
		solver.execute(script);
		Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
		last = System.nanoTime();
		
		Logging.log(Level.INFO, "visualizing the CFG ...");
		// Runs after solving on every call, unlike the loop-bounds engine, which visualizes only
		// in debug mode.
		GraphGenerator.create(sMethod);
		Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
	}

	
}
