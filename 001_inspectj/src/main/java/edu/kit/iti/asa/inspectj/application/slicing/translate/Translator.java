package edu.kit.iti.asa.inspectj.application.slicing.translate;

import com.microsoft.z3.BitVecExpr;
import com.microsoft.z3.BitVecSort;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.Quantifier;
import com.microsoft.z3.Sort;
import com.microsoft.z3.Z3Exception;

import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.Constraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.ControlflowdiagramConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.DataflowConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.DataflowValidUpdatingConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.ExceptionConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.FrameconditionConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.PostConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.PreConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.ValidHeapPreState;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.multijava.mjc.JExpression;

import soot.ArrayType;
import soot.Body;
import soot.RefLikeType;
import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.Type;
import soot.Unit;
import soot.tagkit.StringConstantValueTag;
import soot.toolkits.graph.BriefUnitGraph;

/**
 * Translation of the given Java program represented in an EBC block to a
 * formula of an SMT solver that represents the Java programs semantics.
 * 
 */
public class Translator {
	/**
	 * This graph contains the CFG, into which the additional (literal) vertices
	 * for the state have been added. In a second step, a set of edges connect
	 * the statements in the EBCs to the additional vertices (using the literals
	 * of them).
	 */
	private ComputationGraph cg;
	
	/**
	 * Creates the constraints describing a valid heap in the pre state of the
	 * analyzed method.
	 * 
	 * @param b
	 */
	private List<Constraint> annotateConsistPreConstraint(Body b) {	
		Context ctx = 	InspectJConfigure.getInstance().getZ3Context();
		InspectJConfigure config = InspectJConfigure.getInstance();
		List<Constraint> result = new ArrayList<Constraint>();	
		try {
			//information about all the types considered in the program	
			List<String> typeName =new ArrayList<String>(); 
			//application class types
			for(SootClass sc: Scene.v().getApplicationClasses()){
				typeName.add(sc.getName());
			}
			//array types of the application classes
			for(SootClass sc: Scene.v().getApplicationClasses()){
				// Array types are named by appending "&" to the element class name. The lengths
				// loop below picks out array types by that marker.
				typeName.add(sc.getName()+"&");
			}
			typeName.add("int&");
			typeName.add("Bool&");
			for(String tn: typeName){
				int bw = config.getBitWidth(tn);
				// In every type, null is the bit vector 0 at that type's bit width. Any other
				// value of the same width is a possible object index.
				BoolExpr e = ctx.mkEq(ctx.mkBVConst(String.format("%s!!null",tn), bw),ctx.mkBV(0, bw));
				// store index of null to static spec in the state.		
				result.add(new ValidHeapPreState(e));
			}
			//the allocIndex's for each type is at most the scope of the type
			for(String tn: typeName){
				int  right= config.getScope(tn);
				int bw = config.getBitWidth(tn);
				// allocIndex_0 is the highest allocated index in the pre state. The comparison is
				// unsigned, so with scope 3 the indices run from 0 to 3, and 0 is the null index.
				BoolExpr e = ctx.mkBVULE(ctx.mkBVConst(String.format("%s!!allocIndex_0",tn), bw),ctx.mkBV(right, bw));
				result.add(new ValidHeapPreState(e));
			}
			//add the pre state of this is a valid reference		
			String thisTypeName = b.getMethod().getDeclaringClass().getName();
			int bwThis = config.getBitWidth(thisTypeName);
			// The receiver must differ from null and lie within its class's allocated range. The
			// _0 suffix marks pre-state names throughout.
			BoolExpr notnull = ctx.mkNot(ctx.mkEq(ctx.mkBVConst("@this_0",bwThis),ctx.mkBVConst(String.format("%s!!null",thisTypeName),bwThis)));
			BoolExpr validAlloc= ctx.mkBVULE(ctx.mkBVConst("@this_0",bwThis),ctx.mkBVConst(String.format("%s!!allocIndex_0",thisTypeName),bwThis));
			BoolExpr aboutThis = ctx.mkAnd(new BoolExpr[]{notnull,validAlloc});	
			result.add(new ValidHeapPreState(aboutThis));
			//***add the initial parameter reference is valid
			for(int i=0; i<b.getMethod().getParameterCount(); i++){
				Type t = b.getMethod().getParameterType(i);
				// Primitive parameters get no constraint. Reference parameters are only bounded by
				// allocIndex, so they may still be null (index 0).
				if(t instanceof RefLikeType){
					int bwpar = config.getBitWidth(t.toString());
					// The constant name uses the parameter position i, so "@parameter1_0" is the
					// second parameter's pre-state value.
					BoolExpr validParaAlloc = ctx.mkBVULE(ctx.mkBVConst(String.format("@parameter%d_0",i), bwpar),
							ctx.mkBVConst(String.format("%s!!allocIndex_0",Names.typeName(t)), bwpar));
					result.add(new ValidHeapPreState(validParaAlloc));
				}
			}		
			//add the valid model of the pre state, there is no null object in dynalloc
			for(SootClass sc : Scene.v().getApplicationClasses()){			
				for (SootField sf : sc.getFields()){
					if(sf.getType() instanceof RefLikeType){				
						//these are only relevant, if sf is a reference type field
						RefLikeType rt = (RefLikeType) sf.getType();
						BitVecSort rsort = ctx.mkBitVecSort(config.getBitWidth(sc.getType().toString())); //Domain
						BitVecSort tsort = ctx.mkBitVecSort(config.getBitWidth(rt.toString())); //Range

						// Each reference field is one function from the owner object to the stored
						// reference, read in the pre state.
						FuncDecl fd = ctx.mkFuncDecl(String.format("%s_0", sf.getName()), new Sort[]{rsort}, tsort);
						//the reference object which the field belonged to
						Expr r = ctx.mkConst("o",rsort);
						//the reference object should not be null
						BoolExpr pre = ctx.mkAnd(new BoolExpr[]{ctx.mkNot(ctx.mkEq(r,ctx.mkConst(String.format("%s!!null",sc.getType().toString()), rsort))),
								ctx.mkBVULE((BitVecExpr)r,(BitVecExpr)ctx.mkConst(String.format("%s!!allocIndex_0",sc.getType().toString()),rsort))});			
						//the field's value should be valid reference
						BoolExpr body = ctx.mkBVULE((BitVecExpr)ctx.mkApp(fd, new Expr[] {r}),(BitVecExpr)ctx.mkConst(String.format("%s!!allocIndex_0",Names.typeName(rt)),tsort));
						// Weight 1 and no patterns, ids or skolem ids are given, so Z3 picks its
						// own instantiation triggers.
						Quantifier all = ctx.mkForall(new Expr[] {r}, ctx.mkImplies(pre,body),1, null, null, null, null);
						result.add(new ValidHeapPreState(all));
						//***for all the array field, the values of it is also valid
						if(sf.getType() instanceof ArrayType && ((ArrayType)sf.getType()).getArrayElementType() instanceof RefLikeType){
							ArrayType at = (ArrayType) sf.getType();
							Type elemtype = at.getArrayElementType();
							Sort isort = ctx.mkBitVecSort(config.getBitWidth("int")); //Domain		
							BitVecSort esort =  ctx.mkBitVecSort(config.getBitWidth(elemtype.toString()));;
							BitVecSort asort = ctx.mkBitVecSort(config.getBitWidth(at.toString())); //the array objects
							FuncDecl arrayFD = ctx.mkFuncDecl(String.format("%s!!values_0", Names.typeName(at)), new Sort[]{asort,isort}, esort); //the intepretation of function representing array objects
							Expr a = ctx.mkConst("a",asort);
							Expr i = ctx.mkConst("i",isort);
							//the field is an array should not be null
							BoolExpr arrayPre = ctx.mkAnd(new BoolExpr[]{ctx.mkNot(ctx.mkEq(a,ctx.mkConst(String.format("%s!!null",Names.typeName(at)), asort))),
									ctx.mkBVULE((BitVecExpr)a,(BitVecExpr)ctx.mkConst(String.format("%s&!!allocIndex_0",Names.typeName(elemtype)),asort))}); // the same referencevalue
							//the array values should be valid reference
							BoolExpr arrayBody = ctx.mkBVULE((BitVecExpr)ctx.mkApp(arrayFD, new Expr[] {a,i}),(BitVecExpr)ctx.mkConst(String.format("%s!!allocIndex_0",Names.typeName(elemtype)),esort));
							Quantifier arrayAll = ctx.mkForall(new Expr[] {a,i}, ctx.mkImplies(arrayPre,arrayBody),1, null, null, null, null);
							result.add(new ValidHeapPreState(arrayAll));						
						}	
					}
				}
			}
			//the array object in the pre state, there is no null object in dynalloc
			for(String s: typeName){
				if(s.contains("&")){
					BitVecSort rsort = ctx.mkBitVecSort(config.getBitWidth(s)); //Domain
					// Lengths use the global bit width, not the array type's width. Because the
					// comparison is signed, "non-negative" means the top bit is clear; with width
					// 8 that is 0..127.
					Sort tsort = ctx.mkBitVecSort(config.getBitwidth()); //Range
					FuncDecl fd = ctx.mkFuncDecl(String.format("%s!!lengths_0", s), new Sort[]{rsort}, tsort);
					//the array object
					Expr r = ctx.mkConst("o",rsort);
					//the reference object should not be null
					BoolExpr pre = ctx.mkAnd(new BoolExpr[]{ctx.mkNot(ctx.mkEq(r,ctx.mkConst(String.format("%s!!null",s), rsort))),
							ctx.mkBVULE((BitVecExpr)r,(BitVecExpr)ctx.mkConst(String.format("%s!!allocIndex_0",s),rsort))});			
					//the length of the array should be non-negative
					BoolExpr body = ctx.mkBVSGE((BitVecExpr)ctx.mkApp(fd, new Expr[] {r}),ctx.mkBV(0, config.getBitwidth()));
					Quantifier all = ctx.mkForall(new Expr[] {r}, ctx.mkImplies(pre,body),1, null, null, null, null);
					result.add(new ValidHeapPreState(all));

				}

			}

		} catch (Z3Exception e) {
			// Any Z3 failure ends the JVM with status -1, so callers never receive a partial list.
			e.printStackTrace();
			System.exit(-1);
		}
		

		

	    return result;
	}
	


	/**
	 * Creates constraints for a control flow diagram.
	 * 
	 * @param ig
	 * @param topologicalOrder
	 * @return the control flow diagram constraints
	 */
	private List<Constraint> annotateControlflowdiagram(final ComputationGraph ig,
			List<Unit> topologicalOrder) {
		Context ctx = InspectJConfigure.getInstance().getZ3Context();

		List<Constraint> result = new ArrayList<Constraint>();

		// first, encode the first statement.
		Edge firstEdge = ig.getOutEdges(ig.getHead()).iterator().next();
		// The head must have at least one out edge, and only the first is used. Asserting this
		// edge constant forces the entry to be taken.
		Constraint c1 = new ControlflowdiagramConstraint(ctx.mkBoolConst(firstEdge.getEdgeName()));
		firstEdge.addConstraint(c1);
		result.add(c1);

		for (Unit u : topologicalOrder) {
			List<Edge> edges = new ArrayList<Edge>(ig.getOutEdges(u));
			// Sorting the edges makes the order of the constraints deterministic between runs.
			Collections.sort(edges);
			for (Edge e : edges) {
				BoolExpr currexpr = ctx.mkBoolConst(e.getEdgeName());				
				Collection<Edge> outedges = ig.getOutEdges(ig.getDest(e));
				// Edges into the tail have no successors to imply, so they get no constraint.
				if (outedges.isEmpty()) {
					// no outgoing edges, nothing to do
					continue;
				}
				List<BoolExpr> ol = new ArrayList<BoolExpr>();;
				List<Edge> oedges = new ArrayList<Edge>(outedges);
				Collections.sort(oedges);
				for(Edge o: oedges){
					BoolExpr oexpr = ctx.mkBoolConst(o.getEdgeName()); 	
					ol.add(oexpr);
				}					
				// now we have to connect the edge constant with an edge constant of the statement and or other edges.				
				BoolExpr c = ctx.mkImplies(currexpr,ol.size()>1?ctx.mkOr(ol.toArray(new BoolExpr[ol.size()])):ol.get(0));				
				ControlflowdiagramConstraint r = new ControlflowdiagramConstraint(c);
				result.add(r);
				e.addConstraint(r);
			}
		}		
		return result;
	}
	
	
	

/**
 * Annotate the EBC of every vertex with exception constraints.
 * 
 * @param ig
 * @param cfg
 * @param topologicalOrder
 * @return
 */
private List<Constraint> annotateExceptions(ComputationGraph ig,
	BriefUnitGraph cfg, List<Unit> topologicalOrder) {
	JavaExceptionVisitor jev = new JavaExceptionVisitor(ig,
			cfg);
	List<Constraint> result = new ArrayList<Constraint>();
	for (Unit unit : topologicalOrder) {
		// The visitor attaches constraints to edges. Other passes attach other kinds to the same
		// edges, so filtering by type keeps each constraint in exactly one pass's result.
		unit.apply(jev);
		List<Edge> edges = new ArrayList<Edge>(ig.getOutEdges(unit));
		Collections.sort(edges);
		for (Edge e : edges) {
			for (Constraint c : e.getConstraints()) {
				if (c instanceof ExceptionConstraint) {
					result.add(c);
				}
			}
		}
	}
	return result;
}



/**
 * Annotate the EBC of every vertex with a frame condition, if neccessary.. 
 * 
 * @param ig
 * @param cfg
 * @param topologicalOrder
 * @return
 */
private List<Constraint> annotateFrameconditions(ComputationGraph ig,
	BriefUnitGraph cfg, List<Unit> topologicalOrder) {
	JavaFrameConditionVisitor jfv = new JavaFrameConditionVisitor(ig, cfg);
	List<Constraint> result = new ArrayList<Constraint>();
	for (Unit unit : topologicalOrder) {
		// Frame conditions are produced only at merge points (in-degree above 1), and they are
		// read from the in edges rather than the out edges.
		if(ig.inDegree(unit)>1){
		//only the statement, which has more than one ingoing edge can have frame condition
			unit.apply(jfv);
			List<Edge> edges = new ArrayList<Edge>(ig.getInEdges(unit));
			Collections.sort(edges);
			for (Edge e : edges) {
				for (Constraint c : e.getConstraints()) {
					if (c instanceof FrameconditionConstraint) {
						result.add(c);
					}
				}
			}
		}
	}
	return result;
}

/**
 * Create dataflow constraints and dataflow valid updating constraints for the
 * EBC of each vertex.
 * 
 * @param graph
 * @param cfg
 * @param topologicalOrder
 * @return
 */
private List<Constraint> annotateStatements(ComputationGraph graph, 
				BriefUnitGraph cfg, List<Unit> topologicalOrder) {
	JavaSlicingVisitor jsv = new JavaSlicingVisitor(graph, cfg);
	List<Constraint> result = new ArrayList<Constraint>();
	for (Unit unit : topologicalOrder) {
		unit.apply(jsv);
		List<Edge> edges = new ArrayList<Edge>(graph.getOutEdges(unit));
		Collections.sort(edges);
		for (Edge e : edges) {
			for (Constraint c : e.getConstraints()) {
				// Both dataflow kinds come from this one visitor pass. Exception and frame
				// constraints on the same edges are left to their own passes.
				if (c instanceof DataflowConstraint||c instanceof DataflowValidUpdatingConstraint) {
					result.add(c);
				}
			}
		}
	}
	return result;
}


	/**
	 * Generates a computation graph from a control-flow graph.
	 * 
	 * @param body
	 * @return
	 */
	private ComputationGraph convertCFG(Body body) {
		// The computation graph needs exactly one entry and one exit. Either violation throws
		// before any tagging or graph building happens.
		BriefUnitGraph cfg = new BriefUnitGraph(body);

		// TODO do -> preprocessing nop-insertion
		if (cfg.getHeads().size() > 1) {
			throw new RuntimeException(
					"Analyzed method has multiple entry points.");
		} else if (cfg.getTails().size() > 1) {
			throw new RuntimeException(
					"Analyzed method has multiple exist points.");
		}

		// Sorting the CFG
		List<Unit> topologicalOrder = CFGSorter.getTopologicalOrder(body);
		
		//inspectJ associate a tag with unit to identify it;
		int index = 0;
		for(Unit u: topologicalOrder){
			// Each unit is tagged with its topological position as a decimal string; the third
			// unit in order gets "2".
			u.addTag(new StringConstantValueTag(String.valueOf(index++)));
		}
		
		// Transforming the Unit Graph into a graph for the slice processor
		// copying the relevant parts
		ComputationGraph graph = new ComputationGraph(
				body.getUnits().getFirst(),
				body.getUnits().getLast(), body);
		//Adding all statements as vertices
		for (Unit u : body.getUnits()) {
			// Every body unit must become a vertex before edges are added. A failed add aborts the
			// whole translation.
			if (!graph.addVertex(u)) {
				throw new RuntimeException("Could not add vertex");
			}
		}

		// Adding all edges connecting statements
		for (Unit u : body.getUnits()) {
			for (Unit next : cfg.getSuccsOf(u)) {
				// Edges copy the BriefUnitGraph successors, which contain no exceptional control
				// flow edges.
				graph.addEdge(new Edge(u, next), u, next);
			}
		}

		return graph;
	}

	/**
	 * Encode the program under test into a set of constraints.
	 * 
	 * @param body
	 * @return
	 */
	public List<Constraint> translateProgram(Body body) {
		//Now we have the statement w/ statement graph
		cg = convertCFG(body);
			
		// sorting the graph into an ordered list
		List<Unit> topologicalOrder = CFGSorter.getTopologicalOrder(cg.getBody());

		// annotate the CFG with dataflow constraints
		// and with control-flow diagram constraints
		List<Constraint> constraints = new ArrayList<Constraint>();
		
		//dynalloc constraint of the pre state.
		//there is no null reference for each reference type field.
		constraints.addAll(annotateConsistPreConstraint(body));
		//control flow graph constraint
		constraints.addAll(annotateControlflowdiagram(cg,topologicalOrder));
		//statements constraints
		constraints.addAll(annotateStatements(cg, new BriefUnitGraph(body), topologicalOrder));
		//Exception constraints
		constraints.addAll(annotateExceptions(cg, new BriefUnitGraph(body), topologicalOrder));
		//frame condition constraints
		constraints.addAll(annotateFrameconditions(cg, new BriefUnitGraph(body), topologicalOrder));

		// The result is ordered as pre-state heap, control flow, dataflow, exception and frame
		// constraints.
		return constraints;
	}
	
	/**
	 * Encode the spectest into a set of constraints.
	 * 
	 * @param conditions
	 * @return
	 */
	public List<Constraint> translateSpecifications(
			List<JExpression> conditions,
			Map<String, Integer> pre_state,
			Map<String, Integer> post_state) {

		JmlSlicingVisitor sw = new JmlSlicingVisitor(pre_state,post_state);
		List<Constraint> sSet = new ArrayList<Constraint>();

		for (JExpression expr : conditions) {
			// Every condition must convert to a boolean expression; anything else fails the cast.
			BoolExpr assertion = (BoolExpr) sw.convert(expr);
			CodeCoordinate.produce(expr.getTokenReference().file().getAbsolutePath(), expr.getTokenReference().line());
			// An empty post_state map marks every condition in this call as a precondition.
			// Otherwise all of them become postconditions.
			if(post_state.isEmpty()){
				sSet.add(new PreConstraint(assertion, null));
			}
			else{
				sSet.add(new PostConstraint(assertion, null));
			}
		}

		return sSet;
	}

	public ComputationGraph getComputationGraph() {
		// This is null until translateProgram has run.
		return cg;
	}

}
