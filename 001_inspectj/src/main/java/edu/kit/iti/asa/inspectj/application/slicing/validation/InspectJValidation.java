/*
 * Checks whether a symbolic counterexample for a Java method with JML specifications is real, and
 * if it is not, shrinks the set of labelled program statements that must be kept. run() loads the
 * class with Soot and rewrites every method reached from the entry method. It then repeats
 * cloning, translating to Z3 constraints (precondition, program, negated postcondition) and
 * doubling the bound of a loop the model leaves unfinished, until no loop bound changes. A final
 * satisfiability check decides between reporting a valid counterexample and using an unsat core
 * from solving() to record necessary labels and emit an abstracted program. All solvers are
 * created from the Z3 context held by the configuration singleton.
 */
package edu.kit.iti.asa.inspectj.application.slicing.validation;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.Model;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.application.AbstractInspectJEngine;
import edu.kit.iti.asa.inspectj.application.slicing.CodeCoodinationTransformer;
import edu.kit.iti.asa.inspectj.application.slicing.Result;
import edu.kit.iti.asa.inspectj.application.slicing.SMTPrinter;
import edu.kit.iti.asa.inspectj.application.slicing.Utility;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.Constraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.PostConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.SwapconditionConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.translate.ComputationGraph;
import edu.kit.iti.asa.inspectj.application.slicing.translate.Edge;
import edu.kit.iti.asa.inspectj.application.slicing.translate.Translator;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.ReferredMethodsFinder;
import edu.kit.iti.asa.inspectj.linearization.transform.BoolIntOptTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.MergeLoopBackTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.NullTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.QualifyNameTransformer;
import edu.kit.iti.asa.inspectj.transformers.RemoveJavaLibraryConstructorTransformer;
import edu.kit.iti.asa.inspectj.visualization.GraphGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.commons.collections15.map.HashedMap;
import org.multijava.mjc.JExpression;

import soot.Body;
import soot.PhaseOptions;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.Unit;
import soot.options.Options;

public class InspectJValidation extends AbstractInspectJEngine {
	
	InspectJConfigure config = InspectJConfigure.getInstance();

	/**
	 * Field context used by computeSymbolicTrace and solving; run and the other helpers fetch the
	 * context from the configuration again into locals that shadow this field.
	 */
	Context ctx = InspectJConfigure.getInstance().getZ3Context();
	
	Solver solver;

	@Override
	public void run() {
        long last = System.nanoTime();
        
        /* preprocess: parse program (Java + JML)*/
        
        Logging.log(Level.INFO, "Preprocessing Java and JML");
        Preprocessor process = new Preprocessor();
        process.processJML();
        InspectJConfigure config = InspectJConfigure.getInstance();
        
        
        /* soot environment */
		PhaseOptions.v().setPhaseOption("jb", "use-original-names:true");
		// Soot is set to treat the target as an application class, keep line numbers and source
		// local names, and resolve classes from this JVM's own class path while skipping jdk.*
		// packages.
		Options sootOptions = Options.v();
		sootOptions.set_app(true);
		sootOptions.set_keep_line_number(true);
		sootOptions.set_soot_classpath(System.getProperty("java.class.path"));
		sootOptions.set_prepend_classpath(true);
		sootOptions.set_exclude(Collections.singletonList("jdk.*"));
		sootOptions.set_output_dir("InspectJOutput");

		
		// The class must be loaded with its supporting classes and marked as an application class
		// before loadNecessaryClasses, so its method bodies are available for the transformations
		// below.
		SootClass sClass = Scene.v().loadClassAndSupport(config.getClassName());
		sClass.setApplicationClass();
		Scene.v().loadNecessaryClasses();
		
		// The configured method name must pick out a single method of the loaded class.
		SootMethod sMethod = sClass.getMethodByName(InspectJConfigure.getInstance().getMethodName());
		
        ReferredMethodsFinder finder = new ReferredMethodsFinder();
        finder.transform(sMethod.retrieveActiveBody());
        		        
        // The methods collected by the finder while walking the entry body; every transformation
        // below is applied to each of them.
        Set<SootMethod> referedMethods = finder.visited;
        
        /* preprocess Java: to soot jimple intermediate representation */
        // rename variables for convenience
        new QualifyNameTransformer().run(sClass, referedMethods);
        // Soot keeps one active body per method, so these transformers change that body in place
        // and their effects build on each other in this order, once, before any unrolling round.
        for(SootMethod sm : referedMethods) {
            // merge loop conditions
            new MergeLoopBackTransformer().transform(sm.retrieveActiveBody());
            // Coordinate code with labels and tags
            new CodeCoodinationTransformer().transform(sm.retrieveActiveBody());
            // remove Java library constructor
            new RemoveJavaLibraryConstructorTransformer().transform(sm.retrieveActiveBody());
            // bool2Int and int2Bool
            new BoolIntOptTransformer().transform(sm.retrieveActiveBody());
            // inline all "null" variables
            new NullTransformer().transform(sm.retrieveActiveBody());
        }
        
		/* prepare*/
		int suffix = 1;
		List<Constraint> constraints;
		CodeCoordinate cc;
		// repeat until no loop needs to be unrolled further
		do {
	        // Each round clones the entry method under a new suffix ("1", "2", …), so the clones
	        // of earlier rounds are left as they were; the loop bound doubled in the previous
	        // round is already stored in the configuration.
	        SootMethod methodClone = process.cloneEntryMethod(sMethod, String.valueOf(suffix++));
	
	        // parse Java
            process.processJava(sClass, methodClone);
            
            /*extract Java components*/
            Body body = process.getBody();
            List<JExpression> preconditions = process.getPreConditions();
            List<JExpression> postconditions = process.getPostConditions();
    		Map<String, Integer> pre_state = process.getPreState();
    		Map<String, Integer> post_state = process.getPostState();
    
            Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
            /* translation to SMTs */
            last = System.nanoTime();
    		Logging.log(Level.INFO, "translation ...");
    		Translator trans = new Translator();
            // get SMTs of Java, pre, and post conditions
            List<Constraint> smtConstraints = trans.translateProgram(body);
    		// Preconditions see only the pre-state, so an empty map is passed as their post-state;
    		// postconditions are given both states.
    		List<Constraint> smtPreSpecifications = trans.translateSpecifications(preconditions, pre_state, Collections.<String,Integer>emptyMap());
                
    		List<Constraint> smtPostSpecifications = trans.translateSpecifications(postconditions, pre_state, post_state);
    		
    		
    		PostConstraint pc;
    		Context ctx = InspectJConfigure.getInstance().getZ3Context();
    		// The post constraint is the negation of the conjunction of the ensures clauses: for
    		// P1, P2, P3 the loop builds Or(Or(Not P1, Not P2), Not P3), so a model exists only if
    		// some clause can fail. With no clauses it is false with no coordinate, which makes
    		// the whole set unsatisfiable.
    		if(smtPostSpecifications.isEmpty()) { // no ensures clause: ensures true, which holds
    			pc = new PostConstraint(ctx.mkFalse(), null);
    		}else if(smtPostSpecifications.size()!=1) {
    			BoolExpr e = ctx.mkNot(smtPostSpecifications.get(0).getClause());
    			for(int i=1;i<smtPostSpecifications.size();i++) {
    				e = ctx.mkOr(e, ctx.mkNot(smtPostSpecifications.get(i).getClause()));
    			}
    			// The combined clause takes the code coordinate of the first postcondition, so
    			// solving() labels every ensures clause together under that one label.
    			pc = new PostConstraint(e, smtPostSpecifications.get(0).getCodeCoordinate());
    		}else {
    			BoolExpr e = ctx.mkNot(smtPostSpecifications.get(0).getClause());
    			pc = new PostConstraint(e, smtPostSpecifications.get(0).getCodeCoordinate());
    		}
    		
            // init and hook post
            constraints = new ArrayList<Constraint>();
            constraints.addAll(smtPreSpecifications);
            constraints.addAll(smtConstraints);
            constraints.add(pc);
            
            Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
            last = System.nanoTime();
            
            // debug: dump everything into a SMT file
            if (config.isDebug()) {
            	SMTPrinter p = new SMTPrinter(constraints);
            	// SMT output file
            	String smt = System.getProperty("user.dir") + System.getProperty("file.separator") +
            			InspectJConfigure.getInstance().getOutPut() +
            			System.getProperty("file.separator") +
            			"validation_translation.smt2";
            	p.dumpSMT2File(smt);
            	// Debug output also draws the graph of this round's cloned method.
            	GraphGenerator.create(methodClone);
            }
            
            /* compute new loop bounds */
            Logging.log(Level.INFO, "compute new bounds ...");
            // The loop stops when computeNewLoopBounds returns null, that is when the constraints
            // are unsatisfiable or no loop condition on the model's trace is false; the
            // constraints of that last round are the ones checked below.
            cc = computeNewLoopBounds(constraints, trans.getComputationGraph());
		}while(cc!=null);
        /* validity check */
        Logging.log(Level.INFO, "validity check ...");
        // A satisfiable result means the program can reach a state that breaks the postcondition,
        // so the counterexample is reported as valid.
        Status validResult = validityCheck(constraints);
        if(validResult == Status.SATISFIABLE) {
        	System.out.println("The counterexample is valid");
        }else if(validResult==Status.UNSATISFIABLE) {
        	Logging.log(Level.INFO, "The counterexample is NOT valid, refining the abstract program ...");
        	 // solving() reverses constraints in place, so computeUnnecessaryLabels below receives
        	 // the list in reversed order.
        	 Result result = solving(constraints);
             Set<String> necessaryLabels = Utility.computeNecessaryLabelsFromUnsatcore(result.getUnsatcore());
         	// Labels found necessary in earlier runs are read back and merged, and the union is
         	// saved again, so the necessary set only grows from run to run.
         	Set<String> oldedNecessaryLabels = Utility.readNecessaryLabelsFromSeriazedFile();
         	necessaryLabels.addAll(oldedNecessaryLabels);
         	
         	Utility.saveNecessaryLabels(necessaryLabels);
         	
         	Set<String> unnecessaryLabels = Utility.computeUnnecessaryLabels(constraints, necessaryLabels);
         	System.out.println("unnecessaryLabels = " + unnecessaryLabels.size());
         	System.out.println("necessaryLabels = " + necessaryLabels.size());
        	Utility.genAbstractedProgram(unnecessaryLabels);
        }
        
        Logging.log(Level.INFO, String.format(" %s ms", TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
	}

	/**
	 * Checks whether the given constraints are satisfiable,
	 * i.e. whether the symbolic counterexample is valid.
	 * @param constraints
	 * @return the solver status
	 */

	private Status validityCheck(List<Constraint> constraints) {
        // Plain satisfiability check with a fresh solver and no label assumptions, unlike
        // solving().
        Context ctx = InspectJConfigure.getInstance().getZ3Context();
        Solver solver = ctx.mkSolver();
        
        for(Constraint c:constraints) {
	    	solver.add(c.getClause());
	    }
	    
		return solver.check();
	}

	/**
	 * If the constraints are satisfiable, doubles the unrolling bound
	 * of the first loop on the symbolic trace whose condition is false.
	 * @param constraints
	 * @param cg
	 * @return the coordinate of that loop, or null if none
	 */
    private CodeCoordinate computeNewLoopBounds(List<Constraint> constraints, ComputationGraph cg) {
            Context ctx = InspectJConfigure.getInstance().getZ3Context();
            Solver solver = ctx.mkSolver();
            
            for(Constraint c:constraints) {
                solver.add(c.getClause());
            }
            
	        Status result = solver.check();
	        
	        if(result==Status.SATISFIABLE) {
            	/* compute the symbolic trace */
    		    List<Constraint> symbolicTrace = new ArrayList<Constraint>();
	            // Walks the computation graph from its head and collects the constraints on the
	            // edges the model takes.
	            computeSymbolicTrace(solver.getModel(), constraints, cg, symbolicTrace, cg.getHead());
	            // On a hit, the stored bound for that loop doubles, for example 2 becomes 4 and
	            // then 8 in later rounds. The coordinate is returned so run() translates the
	            // program again.
	            CodeCoordinate cc = loopTobeUnrolledMoreTimes(symbolicTrace, solver);
	            if(cc!=null){
	            	int size = InspectJConfigure.getInstance().getLoopUnroll(cc);
	            	InspectJConfigure.getInstance().putLoopUnroll(cc,size*2);
	            	System.out.println(cc.toString() + " Old:" + size + ", New:" + InspectJConfigure.getInstance().getLoopUnroll(cc));
	            	return cc;
	            }
	        }
	        
	    return null;
	}

    /**
     * Scans the trace in order and returns the coordinate of the first swap-condition constraint
     * whose loop condition Ci is false in the model, meaning the trace leaves the loop only
     * because the unrolling ran out. The asserts, active only with -ea, check the expected shape A
     * => (Ci => …); Ci is the antecedent of the inner implication. It is evaluated with model
     * completion so an unassigned Ci still yields a concrete value.
     */
    private CodeCoordinate loopTobeUnrolledMoreTimes(List<Constraint> symbolicTrace, Solver solver) {
		for(Constraint c : symbolicTrace) {
			if(c instanceof SwapconditionConstraint) {
				SwapconditionConstraint sc = (SwapconditionConstraint) c;
				Model model = solver.getModel();
				BoolExpr e = sc.getClause();
				assert(e.isImplies());
				assert(e.getArgs().length == 2); // assume true, assume Ci
				assert(e.getArgs()[1].isImplies());
				BoolExpr be = (BoolExpr) e.getArgs()[1].getArgs()[0];// Ci
				Expr ee = model.eval(be, true);
				if(ee.isFalse()) {
					return c.getCodeCoordinate();
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first walk: each edge is named by a Boolean constant, and only edges the model makes
	 * true are followed, their constraints appended before those of later edges. Evaluating
	 * without model completion means an edge constant absent from the model is not taken.
	 */
	private void computeSymbolicTrace(Model model , List<Constraint> constraints, ComputationGraph cg, List<Constraint> result, Unit curr) {
    	for(Edge e:cg.getOutEdges(curr)){
    		BoolExpr be = ctx.mkBoolConst(e.getEdgeName());
    		if(model.eval(be, false).isTrue()) {
    			result.addAll(e.getConstraints());
    			computeSymbolicTrace(model, constraints, cg, result, e.getTarget());
    		}
    	}
    }

    
    
	/**
	 * Call Z3 to solve the input SMT constraints.
	 * Connection is built with unique labels 
	 * @param constraints
	 * @return
	 */
	public Result solving(List<Constraint> constraints) {
    	// The caller's list is reversed in place, so groupConstraints keeps labels in reversed
    	// order, with the post constraint's label first.
    	Collections.reverse(constraints);
        Solver solver = ctx.mkSolver();
        
	    // Assert all constraints
	    Map<String,BoolExpr> map = new HashedMap<String,BoolExpr>();
	    // Clauses are grouped by the string form of their code coordinate; each label gets one
	    // Boolean constant L, and every clause c with that label is asserted as L => c. Clauses
	    // without a coordinate are asserted unguarded and can never leave the core.
	    Map<String, List<BoolExpr>> groupConstraints  = new LinkedHashMap<String, List<BoolExpr>>();
	    for(Constraint c:constraints) {
	    	CodeCoordinate cc = c.getCodeCoordinate();
	    	BoolExpr expr = c.getClause();
	    	if(cc!=null) {
	    
	    	    // add label
	    		String label = cc.toString();
	    		if(groupConstraints.containsKey(label)) {
	    			groupConstraints.get(label).add(expr);
	    		}else {
		    		List<BoolExpr> list = new ArrayList<BoolExpr>();
		    		list.add(expr);
		    		groupConstraints.put(label, list);
	    		}
	    		BoolExpr be = map.get(cc.toString());
		    	if (be == null) {
		            be = ctx.mkBoolConst(cc.toString());
		            map.put(cc.toString(), be);
	    		}
	            expr = ctx.mkImplies(be, expr);
	    	}
    		solver.add(expr);
	    }

	    // Solving constraints with Z3
	    Status status = solver.check(map.values().toArray(new BoolExpr[map.values().size()]));

	    // map the solver status to the result
	    if (status == Status.SATISFIABLE)  {
	    	// Exactly one of the three flags is set, matching satisfiable, unsatisfiable or
	    	// unknown, with the model, core or reason in the matching position.
	    	return new Result(
	    			true, 
                    false, 
                    false, 
	    			solver.getModel(), 
	    			null, 
	    			null);
	    } else if (status == Status.UNSATISFIABLE) {
	    		Expr[] unsatcore = solver.getUnsatCore();
	    		// Labels whose constant is missing from the first core are unnecessary from the
	    		// start.
	    		Set<String> unnecessaryLabels = getInitialUnnecesaryLabels(unsatcore, groupConstraints);
    			
	    		// Optional greedy shrinking: each remaining label is tried once, in group order.
	    		// It is dropped if all other labels not yet dropped still give unsat. For labels
	    		// A, B, C: if {B, C} is unsat, A is dropped, and B is then tested with {C} alone.
	    		// The returned core is the one from the last unsat check.
	    		if(config.isOptimizeUnsatCore()) {
    				
    				for(String label: groupConstraints.keySet()) {
    					if(unnecessaryLabels.contains(label)) {
    						continue;
    					}else {
        	    			List<String> toSolvedLabels = new ArrayList<String>(groupConstraints.keySet());
        	    			toSolvedLabels.remove(label);
        	    			toSolvedLabels.removeAll(unnecessaryLabels);
        	    			
        	    			List<BoolExpr> toSolvedExprs = new ArrayList<BoolExpr>();
        	    			for(String s:toSolvedLabels) {
        	    				toSolvedExprs.add(map.get(s));
        	    			}
        	    			Status r = solver.check(toSolvedExprs.toArray(new BoolExpr[toSolvedExprs.size()]));
        	    			if(r == Status.UNSATISFIABLE) {
        	    				unsatcore = solver.getUnsatCore();
            	    			unnecessaryLabels.add(label);
        	    			}
    					} 
    				}

    			}
	    		
	    	return new Result(
                    false,
                    true,
                    false,
	    			null,
	    			unsatcore,
	    			null);
	    }else {
	    	return new Result(
                    false,
	    			false,
	    			true,
	    			null,
	    			null,
	    			solver.getReasonUnknown());
	    }
	}
	
	/**
	 * Compares core entries to labels by their S-expression text, which relies on each label
	 * constant's S-expression matching its label string. Example: labels A, B, C with core {A, C}
	 * give {B}.
	 */
	private Set<String> getInitialUnnecesaryLabels(Expr[] unsatcore,
			Map<String, List<BoolExpr>> groupConstraints) {
		Set<String> unnecessaryLabels = new HashSet<String>();
		Set<String> ucs = new HashSet<String>();
		for(Expr e: Arrays.asList(unsatcore)) {
			ucs.add(e.getSExpr());
		}
		for(String label: groupConstraints.keySet()) {
			if(!ucs.contains(label)) {
				unnecessaryLabels.add(label);
			}
		}
		return unnecessaryLabels;
	}


}
