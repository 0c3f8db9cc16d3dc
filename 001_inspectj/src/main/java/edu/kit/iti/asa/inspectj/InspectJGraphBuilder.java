/*
 * Turns the Soot control-flow graph of one method into an InspectJGraph whose edges carry SMT-LIB
 * formulas encoding that method's behaviour. The constructor mirrors the CFG one-to-one in the
 * graph. build() then runs five annotation passes in a fixed order. First come statement
 * equations, then frame conditions at merge points, JML assert/assume specifications,
 * runtime-exception checks and, in unrolling mode, loop exits. The specification, exception and
 * loop passes fork side edges to fresh nop vertices guarded by Boolean tag constants, and then
 * declare those tags in the MethodContext. All passes share the graph, one value converter, the
 * tag registries in InspectJConstants and the static expression-to-source map.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.InspectJConstants;
import edu.kit.iti.asa.inspectj.configuration.InspectJRunMode;
import edu.kit.iti.asa.inspectj.configuration.Theory;
import edu.kit.iti.asa.inspectj.context.JMLPureMethodSignature;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.integration.IJSpecification;
import edu.kit.iti.asa.inspectj.linearization.FunctionType;
import edu.kit.iti.asa.inspectj.linearization.InspectJNullConstant;
import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.NaturalConstant;
import edu.kit.iti.asa.inspectj.linearization.NaturalType;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.NaturalStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;
import edu.kit.iti.asa.inspectj.linearization.transform.FieldSuffixTag;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleValueSwitch;
import edu.kit.iti.asa.inspectj.linearization.visitor.JmlValueSwitch;
import edu.kit.iti.asa.inspectj.transformers.JMLPureMethodAxiomExtractor;
import edu.kit.iti.asa.inspectj.util.Names;
import edu.kit.iti.asa.inspectj.util.Tuple;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jmlspecs.checker.JmlFormalParameter;
import org.jmlspecs.checker.JmlResultExpression;
import org.jmlspecs.checker.JmlSourceMethod;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JMethodCallExpression;
import org.multijava.mjc.JStringLiteral;
import org.multijava.mjc.JThisExpression;
import org.multijava.util.compiler.TokenReference;
import org.smtlib.IExpr;
import org.smtlib.ISort;
import org.smtlib.command.C_declare_fun;
import org.smtlib.impl.SMTExpr;

import soot.ArrayType;
import soot.Body;
import soot.IntType;
import soot.Local;
import soot.Unit;
import soot.Value;
import soot.jimple.AddExpr;
import soot.jimple.AssignStmt;
import soot.jimple.IfStmt;
import soot.jimple.IntConstant;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.tagkit.StringConstantValueTag;
import soot.toolkits.graph.DominatorsFinder;
import soot.toolkits.graph.MHGDominatorsFinder;
import soot.toolkits.graph.UnitGraph;

public class InspectJGraphBuilder {

	/**
	 * This class is used to convert AST satements that require some L-value
	 * information into IExpr
	 * 
	 */

	private final UnitGraph cfg;
	/**
	 * Dominator information over the CFG, used only to skip null traps on dereferences already
	 * preceded on every path by one of the same object.
	 */
	private final DominatorsFinder<Unit> dominatorFinder;
	/**
	 * The graph built by convertCFG during construction; every annotate pass mutates it in place
	 * and build returns this same instance.
	 */
	private final InspectJGraph ig;
	private final MethodContext context;
	/**
	 * One converter reused by every pass to turn Jimple values and expressions into SMT
	 * expressions.
	 */
	private final JimpleValueSwitch javaVsw = new JimpleValueSwitch();
	/**
	 * Both factories are read from the configuration singleton during class initialization, so the
	 * SMT context must be set up before this class is first used.
	 */
	private static final IExpr.IFactory efactory = InspectJConfigure
			.getInstance().getSMTContext().smtConfig.exprFactory;
	private static final ISort.IFactory sfactory = InspectJConfigure.getInstance()
			.getSMTContext().smtConfig.sortFactory;
	/**
	 * Static and public, so it is shared by every builder and grows across methods; it maps each
	 * converted JML assert/assume expression to the source token it came from.
	 */
	public static final HashMap<IExpr, TokenReference> iExpr2TokenReference = new HashMap<IExpr, TokenReference>();

	/**
	 * Building the graph here tags the body's units ("head", "tail", running indices) as a side
	 * effect; no formulas are attached until build() is called.
	 */
	public InspectJGraphBuilder(UnitGraph cfg, MethodContext context) {

		this.context = context;
		this.cfg = cfg;
		this.dominatorFinder = new MHGDominatorsFinder<Unit>(
				cfg);

		// Must follow the assignment of cfg, since convertCFG reads the body and successors from
		// it.
		this.ig = convertCFG();
		this.ig.setMethod(context.getMethod());
	}

	/**
	 * Guards an array-length store: the normal edge gets (0 <= length <= UB) and not-tag, and with
	 * exception checking on a forked edge to a new nop vertex gets the negated check and the tag,
	 * so a model reaching the trap sets the tag true.
	 */
	private void addLengthCheck(Unit origin, Unit next,
			Value length) {

		String tag = InspectJConstants.getCurrExcTag();
		IExpr excTag = efactory.symbol(tag);
		IExpr notExcTag = efactory.fcn(efactory.symbol("not"), excTag);
		IExpr lowerBound = javaVsw.convert(Jimple.v().newGeExpr(length,
				IntConstant.v(0)));
		// UB is the largest signed value of the configured bitwidth, e.g. 127 for 8 bits.
		IntConstant ub = IntConstant.v(this.getUB());
		IExpr.IFcnExpr upperBound = (IExpr.IFcnExpr) javaVsw.convert(Jimple.v()
				.newLeExpr(length, ub));
		IExpr checkSucceed = efactory.fcn(efactory.symbol("and"), lowerBound,
				upperBound);
		// The edge origin -> next must already exist from convertCFG; findEdge does not create it.
		ig.findEdge(origin, next).addAssertion(efactory
				.fcn(efactory.symbol("and"), checkSucceed, notExcTag));

		if (InspectJConfigure.getInstance().isCheckingException()) {
			IExpr checkFail = efactory.fcn(efactory.symbol("not"),
					checkSucceed);
			Stmt trapStmt = Util.createExcVertex(tag);
			ig.addVertex(trapStmt);
			ig.addEdge(new InspectJGraphEdge(origin, trapStmt), origin,
					trapStmt);
			ig.findEdge(origin, trapStmt).addAssertion(efactory
				.fcn(efactory.symbol("and"), checkFail, excTag));
		}
	}

	/**
	 * Adds a null-dereference trap for a statement that reads or writes through an object, unless
	 * a strictly dominating statement already dereferenced the same SMT object, in which case
	 * nothing is added.
	 */
	private void addNullTrap(HasTargetObject origin, Unit next, Value object) {
		if (!dominatedBySameObject(origin)) {
			String tag = InspectJConstants.getCurrExcTag();

			IExpr excTag = efactory.symbol(tag);
			IExpr notExcTag = efactory.fcn(efactory.symbol("not"), excTag);

			IExpr trapObject = javaVsw.convert(object);
			// The null constant is built with the object's own type so the equality compares
			// values of the same sort.
			IExpr trapCond = efactory.fcn(
					efactory.symbol("="),
					trapObject,
					javaVsw.convert(new InspectJNullConstant(object.getType())));
			IExpr notTrapCond = efactory.fcn(efactory.symbol("not"), trapCond);
			ig.findEdge(origin, next).addAssertion(efactory.fcn(
					efactory.symbol("and"), notTrapCond, notExcTag));

			if (InspectJConfigure.getInstance().isCheckingException()){
			    Stmt s = Util.createExcVertex(tag);
			    ig.addVertex(s);
			    ig.addEdge(new InspectJGraphEdge(origin, s), origin, s);
			    ig.findEdge(origin, s).addAssertion(
					efactory.fcn(efactory.symbol("and"), trapCond, excTag));
			}
		}
	}

	/**
	 * Guards an array index: the normal edge gets (0 <= index < length(arrayId)) and not-tag, and
	 * with exception checking on a forked trap edge gets the negation and the tag.
	 */
	private void addRangeCheck(Unit origin, Unit next, Value arrayId,
			Value index, Value length) {

		String tag = InspectJConstants.getCurrExcTag();
		IExpr excTag = efactory.symbol(tag);
		IExpr notExcTag = efactory.fcn(efactory.symbol("not"), excTag);
		IExpr lowerBound = javaVsw.convert(Jimple.v().newGeExpr(index,
				IntConstant.v(0)));
		// A placeholder local used only so the converter produces a "less than" application; its
		// operand is thrown away and only the operator head is kept.
		Local temp = Jimple.v().newLocal("!!temp", IntType.v());
		IExpr.IFcnExpr upperBound = (IExpr.IFcnExpr) javaVsw.convert(Jimple.v()
				.newLtExpr(index, temp));
		IExpr.IQualifiedIdentifier head = upperBound.head();

		IExpr lengthCall = null;
		// The length is a table indexed by the array id: a select on an SMT array under array
		// theory, or a plain function application under uf. Under any other theory lengthCall
		// stays null.
		if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)) {
			lengthCall = efactory.fcn(efactory.symbol("select"), 
					efactory.symbol(javaVsw.convert(length).toString()), 
					javaVsw.convert(arrayId));
		} else if (InspectJConfigure.getInstance().getTheory()
				.equals(Theory.uf)) {
			lengthCall = efactory.fcn(
					efactory.symbol(javaVsw.convert(length).toString()),
					javaVsw.convert(arrayId));
		}
		// Rebuilds the upper bound with the real index and the looked-up length, reusing whatever
		// comparison operator the converter chose for "<".
		upperBound = efactory.fcn(head, javaVsw.convert(index), lengthCall);

		IExpr checkSucceed = efactory.fcn(efactory.symbol("and"), lowerBound,
				upperBound);

		ig.findEdge(origin, next).addAssertion(efactory.fcn(
				efactory.symbol("and"), checkSucceed, notExcTag));

		if (InspectJConfigure.getInstance().isCheckingException()){
			IExpr checkFail = efactory.fcn(efactory.symbol("not"),
					checkSucceed);
			Stmt trapStmt = Util.createExcVertex(tag);
			ig.addVertex(trapStmt);
			ig.addEdge(new InspectJGraphEdge(origin, trapStmt), origin, trapStmt);
			ig.findEdge(origin, trapStmt).addAssertion(efactory
				.fcn(efactory.symbol("and"), checkFail, excTag));
		}
	}

	/**
	 * Exception pass: array loads and stores get a null trap followed by a range check, and field
	 * loads a null trap. Field stores get a null trap plus a length check when the stored field's
	 * name contains "!!lengths". Afterwards every exception tag known to InspectJConstants is
	 * declared as a Bool constant.
	 */
	private void annotateExceptions() {
		for (Unit u : cfg.getBody().getUnits()) {
			u.apply(new JimplePureStmtTraverseSwitch() {

				@Override
				public void caseArrayLoadStmt(ArrayLoadStmt stmt) {
					addNullTrap(stmt, getNextUnit(stmt), stmt.getObjectValue());
					addRangeCheck(stmt, getNextUnit(stmt), stmt.getArrayId(),
							stmt.getIndexValue(), stmt.getLengthValue());
				}

				@Override
				public void caseArrayStoreStmt(ArrayStoreStmt stmt) {
					addNullTrap(stmt, getNextUnit(stmt), stmt.getObjectValue());
					addRangeCheck(stmt, getNextUnit(stmt), stmt.getArrayId(),
							stmt.getIndexValue(), stmt.getLengthValue());
				}

				@Override
				public void caseFieldLoadStmt(FieldLoadStmt stmt) {
					addNullTrap(stmt, getNextUnit(stmt), stmt.getObjectValue());
				}

				@Override
				public void caseFieldStoreStmt(FieldStoreStmt stmt) {
					addNullTrap(stmt, getNextUnit(stmt), stmt.getObjectValue());
					if (stmt.getLeftOp().toString().contains("!!lengths"))
						addLengthCheck(stmt, getNextUnit(stmt),
								stmt.getRHSValue());
				}

				// The assert only fires with assertions enabled; otherwise the first successor is
				// taken even if there are several.
				private Unit getNextUnit(Unit origin) {
					Collection<Unit> successors = cfg.getSuccsOf(origin);
					assert successors.size() == 1;
					return successors.iterator().next();
				}
			});
		}
		// sweep the declaration of tag variables to the SMT file
		for (String s : InspectJConstants.getExcTags()) {
			context.addConstant(new C_declare_fun(efactory.symbol(s),
					Collections.<ISort> emptyList(), sfactory.Bool()));
		}
	}

	/**
	 * At every unit with more than one incoming edge, each incoming path is aligned with the field
	 * versions the merge expects. When a predecessor leaves field f at version 1 but the merge
	 * expects f_3, the edge gets the frame condition f_3 = f_1. A path that never wrote f is
	 * aligned with version 0, which is declared here if the context lacks it. Runs after
	 * annotateStatements, so the extra else edge added for one-successor ifs counts toward
	 * in-degree.
	 */
	private void annotateFrameConditions(){
		for (Unit u : cfg.getBody().getUnits()) {
			if (ig.inDegree(u) > 1) {
				Collection<InspectJGraphEdge> inEdges = ig.getInEdges(u);

				// Both the merge unit and each predecessor must carry a FieldSuffixTag; the
				// before-map of the merge and the after-map of the predecessor are compared name
				// by name.
				FieldSuffixTag mergeTag = (FieldSuffixTag) u.getTag("FieldSuffixTag");
				Map<String, Integer> mergeSuffix = mergeTag.getFieldsBeforeStmt();

				for (InspectJGraphEdge edge : inEdges) {
					Unit prev = ig.getOpposite(u, edge);
					FieldSuffixTag preTag = (FieldSuffixTag) prev.getTag("FieldSuffixTag");
					Map<String, Integer> preSuffix = preTag.getFieldsAfterStmt();

					for (String l : mergeSuffix.keySet()) {
						// No equation is needed when the predecessor already reached the merge's
						// version or a later one.
						if (preSuffix.containsKey(l)
								&& preSuffix.get(l) >= mergeSuffix.get(l)) {
							continue;
						}
						IExpr lhs = efactory.symbol(String.format("%s_%d", l,
								mergeSuffix.get(l)));
						IExpr rhs = efactory.symbol(String.format("%s_%d", l,
								preSuffix.containsKey(l) ? preSuffix.get(l) : 0));
						int num = 0;
						if (preSuffix.containsKey(l)) {
							num = preSuffix.get(l);
						} else {
							// the initial version is undeclared: declare it either as a function or as a constant
							num = 0;
							// The merge-version local supplies the type used to declare the
							// version-0 symbol; lookup is case-insensitive and throws if no such
							// local exists.
							Local leftLocal = findLocalViaName(String.format(
									"%s_%d", l, mergeSuffix.get(l)));
							if (leftLocal.getType() instanceof FunctionType) {
								if (!context.containFunction(String.format(
										"%s_%d", l, num))) {
									// A value table becomes either one constant of sort (Array
									// container index field) under array theory, or a function
									// from container and index to field under uf.
									if (leftLocal.getType() instanceof ValueTableType){
										ValueTableType realType = (ValueTableType) leftLocal.getType();
										if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)){
											List<ISort> argSorts = Arrays.asList(new ISort[]{
													sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getContainerType()))),
													sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getIndexType()))),
													sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getFieldType())))});
											ISort sort = sfactory.createSortExpression(
													efactory.symbol("Array"),
													argSorts);
											context.addFunction(new C_declare_fun(
													efactory.symbol(String.format("%s_%d", l, num)),
													Collections.<ISort> emptyList(),
													sort));
										} else if (InspectJConfigure.getInstance().getTheory().equals(Theory.uf)){
											List<ISort> argSorts = Arrays.asList(new ISort[] {
													sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getContainerType()))),
													sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getIndexType()))),
											});
											ISort tarSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getFieldType())));
											context.addFunction(new C_declare_fun(
													efactory.symbol(String.format("%s_%d", l, num)),
													argSorts, tarSort));
										} 
									}
									// An instance field becomes a constant of sort (Array
									// container field) under array theory, or a unary function
									// from container to field under uf.
									if (leftLocal.getType() instanceof InstanceFieldType) {
										InstanceFieldType realType = (InstanceFieldType) leftLocal.getType();
										ISort argSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getContainerType())));
										ISort tarSort = sfactory.createSortParameter(efactory.symbol(Names.typeName(realType.getFieldType())));
										if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)){
											ISort sort = sfactory.createSortExpression(
													efactory.symbol("Array"),
													new ISort[] {
															argSort,
															tarSort});
											context.addFunction(new C_declare_fun(
													efactory.symbol(String.format("%s_%d", l, num)),
													Collections.<ISort> emptyList(),
													sort));
										} else if (InspectJConfigure.getInstance().getTheory().equals(Theory.uf)) {
											context.addFunction(new C_declare_fun(
													efactory.symbol(String.format("%s_%d", l, num)),
													Collections.singletonList(argSort),
													tarSort));
										}
									}
								}
							} else if (!context.containConstant(String.format(
									"%s_%d", l, num))) {
								context.addConstant(new C_declare_fun(
										efactory.symbol(String.format("%s_%d",
												l, num)), Collections
										.<ISort> emptyList(),
										sfactory.createSortParameter(efactory
												.symbol(Names.typeName(leftLocal.getType()
														)))));
							}
						}
						IExpr assertion = efactory.fcn(efactory.symbol("="),
								lhs, rhs);
						// Stored as a frame condition on the edge, kept apart from the statement
						// assertions.
						ig.findEdge(prev, u).addFrameCondition(assertion);
					}
				}
			}
		}
	}

	/**
	 * Active only in Unrolling mode. Each SwapCondStmt gets a unique loop tag, and its exit edge
	 * gets not(cond) and not-tag. A forked edge to a new nop vertex gets cond and tag, marking
	 * paths where the loop would run further than unrolled.
	 */
	private void annotateFurtherLoopUnroll(){
		if (InspectJConfigure.getInstance().getRunMode().equals(InspectJRunMode.Unrolling)){
			for (Unit u : cfg.getBody().getUnits()) {
				u.apply(new JimplePureStmtTraverseSwitch() {
					@Override
					public void caseSwapCondStmt(SwapCondStmt stmt) {
						HashMap<String, SwapCondStmt> loopTagToSwapCondStmt = InspectJConstants.getLoopTagToSwapCondStmt();
						// Tag search example: with suffixes 0 and 1 already taken, the loop sets 0
						// (i=1), then 1 (i=2), then 2 (i=3) and stops, giving suffix 2.
						String tag = String.format("loop_%s_%d_%d", stmt.getLoopFile(), stmt.getLineNum(), 0);
						int i = 0;
						while (loopTagToSwapCondStmt.containsKey(tag)){
							tag = String.format("loop_%s_%d_%d", stmt.getLoopFile(), stmt.getLineNum(), i++);
						}
						// The shared static map records the statement under its tag so a later
						// stage can find the loop a tag refers to.
						loopTagToSwapCondStmt.put(tag, stmt);
						
						IExpr loopTag = efactory.symbol(tag);
						IExpr negLoopTag = efactory.fcn(efactory.symbol("not"), loopTag);
						
						// Same not(cond) as caseSwapCondStmt adds in annotateStatements, so this
						// edge ends up carrying it twice, once plain and once conjoined with
						// not-tag.
						IExpr assertion = javaVsw.convert(stmt.getExpr());
						assertion = efactory.fcn(efactory.symbol("not"), assertion);
						List<Unit> succs = cfg.getSuccsOf(stmt);
						assert (succs.size() == 1);
						Unit succUnit = succs.get(0);
						InspectJGraphEdge edge = ig.findEdge(stmt,
								succUnit);
						edge.addAssertion(efactory.fcn(efactory.symbol("and"), assertion, negLoopTag));
						
						IExpr negAssertion = efactory.fcn(efactory.symbol("not"), assertion);
						Stmt s = Util.createLoopVertex(tag);
						ig.addVertex(s);
						ig.addEdge(new InspectJGraphEdge(stmt, s), stmt, s);
						ig.findEdge(stmt, s).addAssertion(
							efactory.fcn(efactory.symbol("and"), negAssertion, loopTag));
					}
				});
			}
			// Declares every key in the shared map, including any put there by earlier builds.
			for (String s : InspectJConstants.getLoopTagToSwapCondStmt().keySet()){
				context.addConstant(new C_declare_fun(efactory.symbol(s),
			              Collections.<ISort>emptyList(), sfactory.Bool()));
			}
		} else {
			return;
		}
		
	}
	
	/**
	 * Specification pass. For an AssertStmt, each JML expression gets a fresh spec tag, and the
	 * normal edge carries (expr and not-tag). A forked edge to a new nop vertex carries (not expr
	 * and tag), so a violated assertion sets its tag. For an AssumeStmt, each expression is simply
	 * asserted on the normal edge. Pure-method axioms referenced by the statement are added
	 * alongside.
	 */
	private void annotateSpecifications() {
		for (Unit u : cfg.getBody().getUnits()) {
			u.apply(new JimplePureStmtTraverseSwitch() {

				@Override
				public void caseAssertStmt(AssertStmt stmt) {
					IJSpecification spec = stmt.getSpecs();
					// The JML converter is bound to this statement, so field and variable versions
					// resolve relative to it.
					JmlValueSwitch sw = new JmlValueSwitch(stmt);
					List<Stmt> sSet = new ArrayList<Stmt>();

					for (JExpression expr : spec.getJExpression()) {
						String tag = InspectJConstants.getCurrAssertSpecTag();
						IExpr specTag = efactory.symbol(tag);
						IExpr negSpecTag = efactory.fcn(efactory.symbol("not"), specTag);
						IExpr assertion = sw.convert(expr);
						IExpr e = efactory.fcn(efactory.symbol("and"), assertion, negSpecTag);
						ig.findEdge(stmt,
								getNextUnit(stmt)).addAssertion(e);
						IExpr negAssertion = efactory.fcn(efactory.symbol("not"), assertion);
						Stmt s = Util.createSpeVertex(tag);
						ig.addVertex(s);
						ig.addEdge(new InspectJGraphEdge(stmt, s), stmt, s);
						IExpr f = efactory.fcn(efactory.symbol("and"), negAssertion, specTag);
						ig.findEdge(stmt, s).addAssertion(f);
						sSet.add(s);	
						// Both the passing and the failing formula map to the same source token.
						iExpr2TokenReference.put(e, expr.getTokenReference());
						iExpr2TokenReference.put(f, expr.getTokenReference());
					}

					// add pure method axioms
					Set<String> axioms = new HashSet<String>();
					for (JMLPureMethodSignature sig : JMLPureMethodAxiomExtractor
							.extract(stmt)) {
						IExpr.IForall pureMethodAxiom = Util.convertToAxiom(sig, stmt);
						// Axioms are deduplicated by the printed text of their quantified body;
						// each new one goes onto every failing edge of this statement and onto the
						// normal edge.
						if (axioms.add(pureMethodAxiom.expr().toString())) {
							for (Stmt s : sSet) {
								ig.findEdge(stmt, s).addAssertion(pureMethodAxiom);
							}
							ig.findEdge(stmt, getNextUnit(stmt)).addAssertion(pureMethodAxiom);
						}
					}

				}

				@Override
				public void caseAssumeStmt(AssumeStmt stmt) {
					IJSpecification spec = stmt.getSpecs();
					JmlValueSwitch sw = new JmlValueSwitch(stmt);
					for (JExpression expr : spec.getJExpression()) {
						IExpr ex = sw.convert(expr);
						ig.findEdge(stmt,
								getNextUnit(stmt)).addAssertion(ex);
						iExpr2TokenReference.put(ex, expr.getTokenReference());
					}

					// Unlike the assert case there is no deduplication here, and axioms only go
					// onto the single normal edge.
					for (JMLPureMethodSignature sig : JMLPureMethodAxiomExtractor
							.extract(stmt)) {
						IExpr pureMethodAxiom = Util.convertToAxiom(sig, stmt);
						ig.findEdge(stmt,
								getNextUnit(stmt)).addAssertion(pureMethodAxiom);
					}
				}

				private Unit getNextUnit(Unit origin) {
					Collection<Unit> successors = cfg.getSuccsOf(origin);
					assert successors.size() == 1;
					return successors.iterator().next();
				}
			});
		}
		// Declares each assert-spec tag known to InspectJConstants as a Bool constant.
		for (String s : InspectJConstants.getAssertSpecTags()) {
			context.addConstant(new C_declare_fun(efactory.symbol(s),
			              Collections.<ISort>emptyList(), sfactory.Bool()));
		}
	}

	/**
	 * Encodes each statement's effect as an SMT equation on its single outgoing edge. Every case
	 * except caseIfStmt throws a RuntimeException when the statement does not have exactly one
	 * successor.
	 */
	private void annotateStatements() {
		
		for (Unit u : cfg.getBody().getUnits()) {
			u.apply(new JimplePureStmtTraverseSwitch() {

				@Override
				public void caseArrayLoadStmt(ArrayLoadStmt stmt) {
					IExpr target = javaVsw.convert(stmt.getLeftOp());
					IExpr field = javaVsw.convert(stmt.getRightOp());
					IExpr arrayid = javaVsw.convert(stmt.getArrayId());
					IExpr index = javaVsw.convert(stmt.getIndexValue());
					// The value table is read with a three-argument select of table, array id and
					// index; the loaded value must equal the target version.
					IExpr load = efactory.fcn(efactory.symbol("select"), field, arrayid,
							index);
					IExpr assertion = efactory.fcn(efactory.symbol("="), target,
							load);
					List<Unit> succs = cfg.getSuccsOf(stmt);
					if (succs.size() == 1) {
						Unit succUnit = succs.get(0);
						InspectJGraphEdge edge = ig.findEdge(
								stmt, succUnit);
						edge.addAssertion(assertion);
						
					} else {
						throw new RuntimeException(String.format(
								"An AssignStmt should have one successor, %s",
								succs));
					}
				}

				@Override
				public void caseArrayStoreStmt(ArrayStoreStmt stmt) {
					IExpr target = javaVsw.convert(stmt.getLeftOp());
					IExpr field = javaVsw.convert(stmt.getRightOp());
					IExpr arrayId = javaVsw.convert(stmt.getArrayId());
					IExpr index = javaVsw.convert(stmt.getIndexValue());
					IExpr value = javaVsw.convert(stmt.getRHSValue());

					// The new table version equals the old table stored at (array id, index) with
					// the right-hand value.
					IExpr store = efactory.fcn(efactory.symbol("store"), field, arrayId,
							index, value);
					IExpr assertion = efactory.fcn(efactory.symbol("="), target,
							store);

					List<Unit> succs = cfg.getSuccsOf(stmt);
					if (succs.size() == 1) {
						Unit succUnit = succs.get(0);
						InspectJGraphEdge edge = ig.findEdge(
								stmt, succUnit);
						edge.addAssertion(assertion);
					} else {
						throw new RuntimeException(String.format(
								"An AssignStmt should have one successor, %s",
								succs));
					}
				}

				@Override
				public void caseAssignStmt(AssignStmt stmt) {
					IExpr lhs = javaVsw.convert(stmt.getLeftOp());
					IExpr rhs = javaVsw.convert(stmt.getRightOp());

					IExpr assertion = efactory.fcn(efactory.symbol("="), lhs, rhs);
					
					List<Unit> succs = cfg.getSuccsOf(stmt);
					if (succs.size() == 1) {
						Unit succUnit = succs.get(0);
						InspectJGraphEdge edge = ig.findEdge(
								stmt, succUnit);
						edge.addAssertion(assertion);
					} else {
						throw new RuntimeException(String.format(
								"An AssignStmt should have one successor, %s",
								succs));
					}
				}

				@Override
				public void caseFieldLoadStmt(FieldLoadStmt stmt) {
					IExpr target = javaVsw.convert(stmt.getLeftOp());
					IExpr field = javaVsw.convert(stmt.getRightOp());
					IExpr object = javaVsw.convert(stmt.getObjectValue());
					IExpr load = efactory.fcn(efactory.symbol("select"), field, object);
					IExpr assertion = efactory.fcn(efactory.symbol("="), target,
							load);

					List<Unit> succs = cfg.getSuccsOf(stmt);
					if (succs.size() == 1) {
						Unit succUnit = succs.get(0);
						InspectJGraphEdge edge = ig.findEdge(
								stmt, succUnit);
						edge.addAssertion(assertion);
					} else {
						throw new RuntimeException(String.format(
								"An AssignStmt should have one successor, %s",
								succs));
					}
				}

				@Override
				public void caseFieldStoreStmt(FieldStoreStmt stmt) {
					IExpr target = javaVsw.convert(stmt.getLeftOp());
					IExpr field = javaVsw.convert(stmt.getRightOp());
					IExpr object = javaVsw.convert(stmt.getObjectValue());
					IExpr value = javaVsw.convert(stmt.getRHSValue());
					IExpr store = efactory.fcn(efactory.symbol("store"), field, object,
							value);
					IExpr assertion = efactory.fcn(efactory.symbol("="), target,
							store);

					// A length store whose field type is not int also states that, for every i
					// with 0 <= i < new length, the element table (at its version before this
					// statement) holds the zero natural constant of the element type.
					if (stmt.getLeftOp().toString().contains("!!lengths") && stmt.getLeftOp().getType() instanceof InstanceFieldType) {
						InstanceFieldType t = (InstanceFieldType) stmt.getLeftOp().getType();
						if (!(t.getFieldType() instanceof IntType)) {
							List<IExpr> preAnd = new ArrayList<IExpr>();
							Local localI = Jimple.v().newLocal("i", IntType.v());
							IExpr lowerBound = javaVsw.convert(Jimple.v()
									.newGeExpr(localI, IntConstant.v(0)));
							IExpr upperBound = javaVsw.convert(Jimple.v()
									.newLtExpr(localI, stmt.getRHSValue()));
							preAnd.add(lowerBound);
							preAnd.add(upperBound);
							// For a container type named T with before-version 2 this yields
							// "T!!values_2", or "T!!values_0" if the statement has no
							// before-version for it.
							String valuesName = Names.typeName(((InstanceFieldType) stmt
									.getRightOp().getType()).getContainerType()
									) + "!!values";
							valuesName = Util.findLocalNameBeforeUpdate(stmt,
									valuesName);

							IExpr left = efactory.fcn(
									efactory.symbol("select"),
									efactory.symbol(valuesName), object,
									javaVsw.convert(localI));
							// The object's type must be an ArrayType; its element type gives the
							// natural type of the zero constant.
							Value id = new NaturalConstant(0,
									new NaturalType(
											((ArrayType) stmt.getObjectValue()
													.getType()).getElementType()));
							IExpr post = efactory.fcn(efactory.symbol("="), left,
									javaVsw.convert(id));
							List<IExpr> postAnd = new ArrayList<IExpr>();
							postAnd.add(post);
							IExpr body = Util.impliesPrePost(preAnd, postAnd);
							List<IExpr.IDeclaration> args = new ArrayList<IExpr.IDeclaration>();
							// The bound variable is named "i" to match the local i used in the
							// bounds, with sort "int".
							args.add(efactory.declaration(
									new SMTExpr.Symbol.Parameter(
											efactory.symbol("i")), sfactory
											.createSortParameter(efactory
													.symbol("int"))));
							IExpr.IForall result = efactory.forall(args, body);

							assertion = efactory.fcn(efactory.symbol("and"), assertion,
									result);
						}

					}

					List<Unit> succs = cfg.getSuccsOf(stmt);
					if (succs.size() == 1) {
						Unit succUnit = succs.get(0);
						InspectJGraphEdge edge = ig.findEdge(
								stmt, succUnit);
						edge.addAssertion(assertion);
					} else {
						throw new RuntimeException(String.format(
								"An AssignStmt should have one successor, %s",
								succs));
					}
				}

				// Puts cond on the edge to the jump target and not(cond) on the other successor.
				@Override
				public void caseIfStmt(IfStmt stmt) {
					IExpr cond = javaVsw.convert(stmt.getCondition());
					IExpr notCond = efactory.fcn(efactory.symbol("not"), cond);

					List<Unit> succs = cfg.getSuccsOf(stmt);
					InspectJGraphEdge thenEdge;
					InspectJGraphEdge elseEdge;
					if (succs.size() != 1) {
						Unit thenUnit = stmt.getTarget();
						Unit elseUnit = null;
						for (Unit u : cfg.getSuccsOf(stmt)) {
							if (!u.equals(thenUnit)) {
								elseUnit = u;
								break;
							}
						}
						if (elseUnit == null)
							throw new RuntimeException(
									"Could not find elseUnit for if statement "
											+ stmt);
						thenEdge = ig.findEdge(stmt, thenUnit);
						elseEdge = ig.findEdge(stmt, elseUnit);
					} else {
						Unit thenUnit = succs.get(0);
						Unit elseUnit = succs.get(0);
						thenEdge = ig.findEdge(stmt, thenUnit);

						elseEdge = new InspectJGraphEdge(stmt, elseUnit);
						if (!ig.addEdge(elseEdge, stmt, elseUnit))
							throw new RuntimeException("Could not add else edge");
					}

					thenEdge.addAssertion(cond);
					elseEdge.addAssertion(notCond);
				}

				// The right operand must be an AddExpr whose second operand is a NaturalConstant.
				// Besides lhs = rhs, the edge bounds lhs as an unsigned bit-vector with allocIndex
				// < lhs <= max.
				@Override
				public void caseNaturalStmt(NaturalStmt stmt) {

					AddExpr rhexpr = (AddExpr) stmt.getRightOp();
					NaturalConstant v = (NaturalConstant) rhexpr.getOp2();

					IExpr allocIndex = javaVsw.convert(rhexpr.getOp1());

					Tuple tuple = InspectJConfigure.getInstance().getTypeRange(
							v.getType().toString());
					// The maximum is the literal (_ bvN w), with N the right component of the
					// type's configured range and w its bit width, e.g. (_ bv255 8).
					IExpr right = efactory.id(efactory.symbol(String.format("bv%d",
							tuple.getRight())), Collections.singletonList(efactory
							.numeral(InspectJConfigure.getInstance().getBitWidth(
									v.getType().toString()))));
					IExpr lhs = javaVsw.convert(stmt.getLeftOp());
					IExpr rhs = javaVsw.convert(stmt.getRightOp());
					IExpr assertion = efactory.fcn(efactory.symbol("="), lhs, rhs);
					
					IExpr upperBound = efactory.fcn(efactory.symbol("bvule"), lhs, right);
					IExpr lowerBound = efactory.fcn(efactory.symbol("bvult"), allocIndex, lhs);
					IExpr e = efactory.fcn(efactory.symbol("and"), upperBound, lowerBound);
					
					assertion = efactory.fcn(efactory.symbol("and"), assertion, e);
					List<Unit> succs = cfg.getSuccsOf(stmt);
					if (succs.size() == 1) {
						Unit succUnit = succs.get(0);
						InspectJGraphEdge edge = ig.findEdge(
								stmt, succUnit);
						edge.addAssertion(assertion);
					} else {
						throw new RuntimeException(String.format(
								"An AssignStmt should have one successor, %s",
								succs));
					}
				}

				// Encodes the swap condition as not(expr) on the single outgoing edge.
				@Override
				public void caseSwapCondStmt(SwapCondStmt stmt) {
					IExpr assertion = javaVsw.convert(stmt.getExpr());
					assertion = efactory.fcn(efactory.symbol("not"), assertion);
					List<Unit> succs = cfg.getSuccsOf(stmt);
					if (succs.size() == 1) {
						Unit succUnit = succs.get(0);
						InspectJGraphEdge edge = ig.findEdge(
								stmt, succUnit);
						edge.addAssertion(assertion);
					} else {
						throw new RuntimeException(String.format(
								"An AssignStmt should have one successor, %s",
								succs));
					}
				}

			});
		}
	}
	
	/**
	 * The order matters: frame conditions read in-degrees that include edges added by
	 * annotateStatements, and the later passes add side vertices which the earlier passes,
	 * iterating only the body's units, never visit.
	 */
	public InspectJGraph build() {
		annotateStatements();
		annotateFrameConditions();
		annotateSpecifications();
		annotateExceptions();
		annotateFurtherLoopUnroll();
		return ig;
	}

	/**
	 * Tags the first unit "head", the last "tail" and the rest 0, 1, 2, … in body order, e.g.
	 * units a,b,c,d become head, 0, 1, tail. It then adds every unit as a vertex and one edge per
	 * CFG successor pair.
	 */
	private InspectJGraph convertCFG() {
		Body body = cfg.getBody();
		body.getUnits().getFirst().addTag(new StringConstantValueTag("head"));
		body.getUnits().getLast().addTag(new StringConstantValueTag("tail"));

		int index = 0;
		for (Unit u : body.getUnits()) {
			if (!u.equals(body.getUnits().getFirst())
					&& !u.equals(body.getUnits().getLast()))
				u.addTag(new StringConstantValueTag(String.valueOf(index++)));

		}
		InspectJGraph result = new InspectJGraph(body.getUnits().getFirst(),
				body.getUnits().getLast(), body.getMethod());

		for (Unit u : body.getUnits()) {
			// A failure to add means a duplicate unit, which aborts the conversion.
			if (result.addVertex(u) != true) {
				throw new RuntimeException("Could not add vertex");
			}
		}

		for (Unit u : body.<Unit> getUnits()) {
			for (Unit succ : cfg.getSuccsOf(u)) {
				result.addEdge(new InspectJGraphEdge(u, succ), u, succ);
			}

		}

		return result;
	}
	/**
	 * Returns true if any dominator other than the unit itself also dereferences an object whose
	 * SMT expression equals this one; the unit's own entry in its dominator list is skipped.
	 */
	private boolean dominatedBySameObject(HasTargetObject unit) {
		List<Unit> dominators = dominatorFinder.getDominators(unit);
		IExpr target = javaVsw.convert(unit.getObjectValue());

		for (Unit dom : dominators) {
			if (!dom.equals(unit) && dom instanceof HasTargetObject) {
				HasTargetObject hto = (HasTargetObject) dom;
				IExpr other = javaVsw.convert(hto.getObjectValue());
				if (other.equals(target))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns the first body local whose name matches ignoring case; throws InspectJException if
	 * none does.
	 */
	private Local findLocalViaName(String name) {
		for (Local l : cfg.getBody().getLocals()) {
			if (l.getName().equalsIgnoreCase(name))
				return l;
		}
		throw new InspectJException("cannot find local");
	}
	
	/**
	 * Computes 2^(c-1) - 1: for c = 8, 1 << 7 = 128 and the result is 127. For c = 32 the shift
	 * wraps to Integer.MIN_VALUE and subtracting 1 wraps again to Integer.MAX_VALUE.
	 */
	private int getUB() {
		int c = InspectJConfigure.getInstance().getBitwidth();
		int x = 1 << (c - 1);
		return x - 1;
	}
	private static class Util {
		/**
		 * Builds a forall over "!!obj" (sorted by the receiver type) and each argument of the pure
		 * method, whose body is (pre => post). The overriding converter maps formal parameters to
		 * bare symbols and this to "!!obj". It rewrites \result as a call of the method on "!!obj"
		 * plus the parameter names, or on the parameters alone for a static method.
		 */
		static IExpr.IForall convertToAxiom(
				JMLPureMethodSignature sig, AbstractInspectJStmt stmt) {
			JmlValueSwitch sw = new JmlValueSwitch(sig.getStmt()) {
				@Override
				public void visitJmlFormalParameter(JmlFormalParameter self) {
					this.result = efactory.symbol(self.ident());
				}

				@Override
				public void visitThisExpression(JThisExpression self) {
					this.result = efactory.symbol("!!obj");
				}

				@Override
				public void visitJmlResultExpression(JmlResultExpression self) {
					JmlSourceMethod jmlsm = sig.getJmlsm();
					JExpression[] exprs = null;
					if (jmlsm.isStatic()) {
						exprs = new JExpression[jmlsm.getASTparameters().length];
						// Parameters are passed as string literals carrying their names, so the
						// call converts into an application over the same bound symbols.
						for (int i = 0; i < exprs.length; ++i) {
							exprs[i] = new JStringLiteral(
									self.getTokenReference(),
									jmlsm.getASTparameters()[i].ident());
						}
					} else {
						exprs = new JExpression[jmlsm.getASTparameters().length + 1];
						exprs[0] = new JStringLiteral(self.getTokenReference(),
								"!!obj");
						for (int i = 1; i < exprs.length; ++i) {
							exprs[i] = new JStringLiteral(
									self.getTokenReference(),
									jmlsm.getASTparameters()[i - 1].ident());
						}
					}
					JMethodCallExpression exp = new JMethodCallExpression(
							self.getTokenReference(), null, jmlsm.getIdent(),
							exprs, false);
					super.visitMethodCallExpression(exp);
				}

			};
			List<IExpr> preAnd = new ArrayList<IExpr>();
			List<IExpr> postAnd = new ArrayList<IExpr>();
			for (JExpression expr : sig.getPreCond().getJExpression()) {
				preAnd.add(sw.convert(expr));
			}
			for (JExpression expr : sig.getPostCond().getJExpression()) {
				postAnd.add(sw.convert(expr));
			}
			IExpr body = Util.impliesPrePost(preAnd, postAnd);
			List<IExpr.IDeclaration> args = new ArrayList<IExpr.IDeclaration>();
			args.add(efactory.declaration(
					new SMTExpr.Symbol.Parameter(efactory.symbol("!!obj"))
					, sfactory.createSortParameter(efactory.symbol(sig.getReceiverType()))));
			// indexOf returns the first position of a name, so each argument is paired with the
			// type at its first occurrence.
			for (String a : sig.getArgs()) {
				IExpr.ISymbol.IParameter par = new SMTExpr.Symbol.Parameter(
						efactory.symbol(a));
				ISort sort = sfactory.createSortParameter(efactory.symbol(sig
						.getArgTypes().get(sig.getArgs().indexOf(a))));
				args.add(efactory.declaration(par, sort));
			}
			IExpr.IForall result = efactory.forall(args, body);
			return result;
		}
		
		/**
		 * Creates a fresh nop statement tagged with the exception tag; it becomes the target
		 * vertex of a trap edge.
		 */
		static Stmt createExcVertex(String tag) {
			Stmt s = Jimple.v().newNopStmt();
			s.addTag(new StringConstantValueTag(tag));
			return s;
		}
		
		/**
		 * Creates a fresh nop statement tagged with the loop tag, used as the target of a
		 * loop-exit fork.
		 */
		static Stmt createLoopVertex(String tag) {
			Stmt s = Jimple.v().newNopStmt();
			s.addTag(new StringConstantValueTag(tag));
			return s;
		}
		
		/**
		 * Creates a fresh nop statement tagged with the spec tag, used as the target of an
		 * assertion-failure fork.
		 */
		static Stmt createSpeVertex(String tag) {
			Stmt s = Jimple.v().newNopStmt();
			s.addTag(new StringConstantValueTag(tag));
			return s;
		}
		
		/**
		 * Versions a base name with the statement's before-version, or with 0 if the statement has
		 * no before-version for it. The statement must carry a FieldSuffixTag.
		 */
		static String findLocalNameBeforeUpdate(Stmt stmt, String baseLocalName) {
			FieldSuffixTag tag = (FieldSuffixTag) stmt
					.getTag("FieldSuffixTag");
			if (tag.getFieldsBeforeStmt().containsKey(baseLocalName)) {
				return String.format("%s_%d", baseLocalName, tag
						.getFieldsBeforeStmt().get(baseLocalName));
			}
			return String.format("%s_%d", baseLocalName, 0);
		}
		
		/**
		 * Conjoins each list into a single expression: an empty list becomes true, a singleton
		 * stays itself, and longer lists are wrapped in "and". For example, no preconditions and
		 * two postconditions p, q give (=> true (and p q)).
		 */
		static IExpr impliesPrePost(List<IExpr> preAnd, List<IExpr> postAnd) {

			IExpr preAnds = null;

			if (preAnd.size() == 1) {
				preAnds = preAnd.toArray(new IExpr[preAnd.size()])[0];
			} else if (preAnd.size() == 0) {
				preAnds = efactory.symbol("true");
			} else {
				preAnds = efactory.fcn(
						efactory.symbol("and"),
						preAnd.toArray(new IExpr[preAnd.size()]));
			}
			IExpr postAnds = null;

			if (postAnd.size() == 1) {
				postAnds = postAnd.toArray(new IExpr[postAnd.size()])[0];
			} else if (postAnd.size() == 0) {
				postAnds = efactory.symbol("true");
			} else {
				postAnds = efactory.fcn(
						efactory.symbol("and"),
						postAnd.toArray(new IExpr[postAnd.size()]));
			}
			IExpr result = efactory.fcn(efactory.symbol("=>"), preAnds, postAnds);
			return result;
		}
	}
	
	
}
