/*
 * Prepares the configured target method for encoding by running a fixed chain of Soot body
 * transformers. It first collects the methods the target refers to with ReferredMethodsFinder and
 * passes each through the same linearizing sequence, from boolean and switch rewriting to static
 * loop unrolling. The target's call sites are then handled by inlining, contracts or both, and the
 * target body alone goes through a second sequence that ends in validation. Each step changes the
 * active body in place, so every transformer sees the result of the one before it.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.MethodMode;
import edu.kit.iti.asa.inspectj.inline.MethodContractTransformer;
import edu.kit.iti.asa.inspectj.inline.MethodInliningTransformer;
import edu.kit.iti.asa.inspectj.integration.ContractAndInlineTransformer;
import edu.kit.iti.asa.inspectj.linearization.ReferredMethodsFinder;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.transform.ArrayTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.BoolIntOptTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.LoadStoreStmtTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.LoopInitJoinerTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.MergeLoopBackTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.MergeMethodExitNodesTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.NewStmtTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.NullTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.PositionTagTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.SwitchToIfElseTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.UniqueNameTransformer;
import edu.kit.iti.asa.inspectj.transformers.BooleanVariableTransformer;
import edu.kit.iti.asa.inspectj.transformers.RemoveJavaLibraryConstructorTransformer;
import edu.kit.iti.asa.inspectj.unroll.StaticLoopUnrollerTransformer;
import edu.kit.iti.asa.inspectj.util.Helper;

import java.util.Set;
import java.util.logging.Level;

import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.Jimple;

public class Linearization {
	/**
	 * Handles the call sites of the given method by inlining, contracts or
	 * both, depending on the configured method mode. Appends a nop statement
	 * if the body ends with an InspectJ statement.
	 */
	public void processCallSites(SootMethod sMethod, InspectJConfigure config) {
		// Exactly one transformer runs for each of the three modes; any other mode leaves call
		// sites untouched.
		if (config.getMethodMode().equals(MethodMode.Inline))
			new MethodInliningTransformer().transform(sMethod
					.retrieveActiveBody());
		else if (config.getMethodMode().equals(MethodMode.Contract))
			new MethodContractTransformer().transform(sMethod
					.retrieveActiveBody());
		else if (config.getMethodMode().equals(MethodMode.ContractAndInline))
			new ContractAndInlineTransformer().transform(sMethod
					.retrieveActiveBody());

		if (sMethod.retrieveActiveBody().getUnits().getLast() instanceof AbstractInspectJStmt)
			sMethod.retrieveActiveBody().getUnits().addLast(Jimple.v().newNopStmt());
	}

	/**
	 * Linearizes and simplifies the configured method and all methods it
	 * refers to.
	 * 
	 * @return the transformed method
	 */
	public SootMethod run() {

		if (InspectJConfigure.getInstance().isDebug()) {
			String className = Helper.getClassName();
			String methodName = Helper.getMethodName();
			Logging.log(Level.FINER, "Entering " + className + ":" + methodName);
		}

		// Class and method names come from the configuration; the method is looked up by name
		// only, so its parameter list plays no part.
		SootClass sClass = Scene.v().getSootClass(
				InspectJConfigure.getInstance().getClassName());
		SootMethod sMethod = sClass.getMethodByName(InspectJConfigure
				.getInstance().getMethodName());

		ReferredMethodsFinder finder = new ReferredMethodsFinder(); 
		finder.transform(sMethod.retrieveActiveBody());
		// The finder's visited set decides which methods the loop below transforms.
		Set<SootMethod> referedMethods = finder.visited;
			
		// linearization & simplification of the called method and all methods in
		// its callsites
		if (InspectJConfigure.getInstance().isDebug()) {
			Logging.log(Level.FINEST, "Method body");
			// getActiveBody throws when no body is active; the retrieveActiveBody call above has
			// already made one active.
			for (Unit u : sMethod.getActiveBody().getUnits()) 
				Logging.log(Level.FINEST, u.toString());
		}
		// Every referred method gets the same sequence in the same order. For example, switches
		// become if-else chains before exit nodes and loop back edges are merged, and loops are
		// unrolled last.
		for (SootMethod sm : referedMethods) {
			new BooleanVariableTransformer()
					.transform(sm.retrieveActiveBody());
			new RemoveJavaLibraryConstructorTransformer().transform(sm
					.retrieveActiveBody());
			new PositionTagTransformer().transform(sm.retrieveActiveBody());
			new SwitchToIfElseTransformer().transform(sm.retrieveActiveBody());
			new NullTransformer().transform(sm.retrieveActiveBody());
			new MergeMethodExitNodesTransformer().transform(sm
					.retrieveActiveBody());
			new LoopInitJoinerTransformer().transform(sm.retrieveActiveBody());
			new MergeLoopBackTransformer().transform(sm.retrieveActiveBody());
			// This unroller's static headToLoopBody map is the one InspectJGraphEdge.isInLoop
			// reads later.
			new StaticLoopUnrollerTransformer().transform(sm
					.retrieveActiveBody());
		}
		// Call sites are handled only after every referred method has been through the loop above,
		// and the remaining steps change the target body only.
		processCallSites(sMethod, InspectJConfigure.getInstance());
		new LoadStoreStmtTransformer().transform(sMethod.retrieveActiveBody());
		new ArrayTransformer().transform(sMethod.retrieveActiveBody());
		new NewStmtTransformer().transform(sMethod.retrieveActiveBody());
		new UpdateSpecStmtLocalTransformer(sMethod.retrieveActiveBody())
				.transform(sMethod.retrieveActiveBody());
		new UniqueNameTransformer().transform(sMethod.retrieveActiveBody());
		new BoolIntOptTransformer().transform(sMethod.retrieveActiveBody());
		new SimplifyLocalsTransformer().transform(sMethod
				.retrieveActiveBody());
		// Validation runs last, on the fully transformed body.
		new Validation(sMethod.retrieveActiveBody()).transform(sMethod.retrieveActiveBody());
		return sMethod;
	}
}
