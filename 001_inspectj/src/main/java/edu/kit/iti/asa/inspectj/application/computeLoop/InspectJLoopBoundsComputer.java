/*
 * Works out loop bounds for one configured method by repeatedly unrolling its loops and checking
 * the result with an SMT solver. The method is loaded with its specification, its call sites are
 * inlined, and a fixed chain of transformers rewrites its active body in place. Each loop pass
 * unrolls again, builds the method context, control-flow graph and formula script, and solves it.
 * A sat answer names a failed property whose SwapCondStmt steers the next unroll; unsat or unknown
 * stops the loop. The bounds gathered in the unroller's static loopNumberRecords map are logged at
 * the end.
 */
package edu.kit.iti.asa.inspectj.application.computeLoop;

import edu.kit.iti.asa.inspectj.InspectJGraph;
import edu.kit.iti.asa.inspectj.InspectJGraphBuilder;
import edu.kit.iti.asa.inspectj.Linearization;
import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.MethodContext;
import edu.kit.iti.asa.inspectj.MethodContextBuilder;
import edu.kit.iti.asa.inspectj.SimplifyLocalsTransformer;
import edu.kit.iti.asa.inspectj.Solver;
import edu.kit.iti.asa.inspectj.UpdateSpecStmtLocalTransformer;
import edu.kit.iti.asa.inspectj.Validation;
import edu.kit.iti.asa.inspectj.application.AbstractInspectJEngine;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.InspectJConstants;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.genFormulas.FormulaGenerator;
import edu.kit.iti.asa.inspectj.integration.ClassAndSpecLoader;
import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;
import edu.kit.iti.asa.inspectj.linearization.transform.ArrayTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.LoadStoreStmtTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.NewStmtTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.NullTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.PositionTagTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.SwitchToIfElseTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.UniqueNameTransformer;
import edu.kit.iti.asa.inspectj.transformers.RemoveJavaLibraryConstructorTransformer;
import edu.kit.iti.asa.inspectj.unroll.ComputeLoopBoundLoopUnrollerTransformer;
import edu.kit.iti.asa.inspectj.visualization.GraphGenerator;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.smtlib.IResponse;
import org.smtlib.impl.Script;

import soot.Local;
import soot.SootClass;
import soot.SootMethod;
import soot.Unit;
import soot.toolkits.graph.BriefUnitGraph;

public class InspectJLoopBoundsComputer extends AbstractInspectJEngine {
	/**
	 * Run from here.
	 */
	@Override
	public void run() {
		// Timestamp of the last phase boundary; each phase logs the milliseconds since it and then
		// resets it.
		long last = System.nanoTime();

		Logging.log(Level.INFO, "Loading Java and JML ...");
		SootClass sc = new ClassAndSpecLoader().process();
		// The method to analyse is looked up by the name set in the shared configuration
		// singleton.
		SootMethod sMethod = sc.getMethodByName(InspectJConfigure.getInstance().getMethodName());
		Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
		last = System.nanoTime();

		Logging.log(Level.INFO, "Inlining ...");
		InspectJConfigure config = InspectJConfigure.getInstance();
		new Linearization().processCallSites(sMethod, config);
		
		// Each transformer rewrites the same active body in place and sees the output of the one
		// before, so this order is fixed.
		new RemoveJavaLibraryConstructorTransformer().transform(sMethod.retrieveActiveBody());
		new PositionTagTransformer().transform(sMethod.retrieveActiveBody());
		new SwitchToIfElseTransformer().transform(sMethod.retrieveActiveBody());
		new NullTransformer().transform(sMethod.retrieveActiveBody());
		new LoadStoreStmtTransformer().transform(sMethod.retrieveActiveBody());
		new ArrayTransformer().transform(sMethod.retrieveActiveBody());
		new NewStmtTransformer().transform(sMethod.retrieveActiveBody());
		new UpdateSpecStmtLocalTransformer(sMethod.retrieveActiveBody()).transform(sMethod.retrieveActiveBody());
		
		// cegar
		boolean furtherUnroll = true;
		// Null on the first pass; afterwards it holds the statement picked from the last failed
		// property.
		SwapCondStmt swapCondStmt = null;
		while(furtherUnroll) {
			Logging.log(Level.INFO, "unrolling loop ...");
			// Unrolls again on the body left by the previous pass, steered by swapCondStmt.
			new ComputeLoopBoundLoopUnrollerTransformer(sMethod.retrieveActiveBody(), swapCondStmt).transform();
			
			GraphGenerator.create(sMethod);
			new UniqueNameTransformer().transform(sMethod.retrieveActiveBody());
			new SimplifyLocalsTransformer().transform(sMethod.retrieveActiveBody());
			// Renaming and local simplification run before validation, so Validation sees the
			// final body of this pass.
			new Validation(sMethod.retrieveActiveBody()).transform(sMethod.retrieveActiveBody());
			Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
			last = System.nanoTime();

			Logging.log(Level.INFO, "building method context ...");
			// Context, graph and formulas are rebuilt from scratch each pass because the body
			// changed in the unroll.
			MethodContext mContext = new MethodContextBuilder(new MethodContext(sMethod)).build();
			Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
			last = System.nanoTime();

			Logging.log(Level.INFO, "building cfg ...");
			InspectJGraph inspectJGraph = new InspectJGraphBuilder(new BriefUnitGraph(sMethod.retrieveActiveBody()),
					mContext).build();
			Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
			last = System.nanoTime();

			Logging.log(Level.INFO, "generating formulas ...");
			Script script = new FormulaGenerator(mContext, inspectJGraph).generateFormula();

			Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
			last = System.nanoTime();

			// This block does not reset last, so its time is folded into the next logged phase.
			if (InspectJConfigure.getInstance().isDebug()) {
				Logging.log(Level.INFO, "visualizing the CFG ...");
				GraphGenerator.create(sMethod);
				Logging.log(Level.INFO,
						String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
			}

			Logging.log(Level.INFO, "solving formulas ...");
			Solver solver = new Solver(mContext, inspectJGraph);
			IResponse response = solver.execute(script);
			IResponse.IFactory rfactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.responseFactory;
			// A sat answer means some property failed and another unroll is needed.
			if (response.equals(rfactory.sat())) {
				String failedProperty = solver.get_failedProperty();
				Logging.log(Level.INFO, "failedProperty: " + failedProperty);
				// The failed property string is the key into the shared loop-tag map; a missing
				// key gives null.
				swapCondStmt = InspectJConstants.getLoopTagToSwapCondStmt().get(failedProperty);
				// These tags are dropped from every unit before the next pass rebuilds the body's
				// analysis.
				for (Unit unit : sMethod.retrieveActiveBody().getUnits()) {
					unit.removeTag("LineNumberTag");
					unit.removeTag("FieldSuffixTag");
					unit.removeTag("StringConstantValueTag");
				}
				for (Local local : sMethod.retrieveActiveBody().getLocals()) {
					// Local names are cut back to the text before their last underscore, so "i_3"
					// becomes "i" and "a_b_2" becomes "a_b"; names without "_" stay as they are.
					if (local.getName().contains("_")) {
						local.setName(local.getName().substring(0, local.getName().lastIndexOf("_")));
					}
				}
				// The shared map is cleared before the null check, so it is empty even when the
				// exception is thrown.
				InspectJConstants.getLoopTagToSwapCondStmt().clear();
				if (swapCondStmt == null) {
					// No SwapCondStmt for the failed property leaves nothing to unroll next, so
					// the run stops with an exception.
					throw new InspectJException();
				}
			} else if (response.equals(rfactory.unsat())) {
				furtherUnroll = false;
			} else if (response.equals(rfactory.unknown())) {
				furtherUnroll = false;
			}
			Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
			last = System.nanoTime();
		}
		
		Logging.log(Level.INFO, "===== unrolling done ======");
		// loopNumberRecords is a static map on the unroller, so it holds the entries recorded
		// across all passes of this run.
		for(String s: ComputeLoopBoundLoopUnrollerTransformer.loopNumberRecords.keySet()) {
			Logging.log(Level.INFO, "upbound of the loop " + s + " is " + ComputeLoopBoundLoopUnrollerTransformer.loopNumberRecords.get(s));
		}
	}

}
