/*
 * Builds one SMT-LIB script for a method's control-flow graph, in which each graph edge is a
 * Boolean symbol meaning "this edge is taken". generateFormula appends commands in a fixed order:
 * options and logic, then declarations of edges, sorts, constants, functions and axioms taken from
 * the MethodContext, then constraints. Control-flow constraints make a taken edge imply one of the
 * next unit's out-edges. Data-flow and frame-condition constraints guard each edge's expressions
 * with that edge's symbol, and the property part fixes which end tags may hold. The two traversals
 * share the edges' visited flags, and each pass resets those flags before it starts.
 */
package edu.kit.iti.asa.inspectj.genFormulas;

import edu.kit.iti.asa.inspectj.InspectJGraph;
import edu.kit.iti.asa.inspectj.InspectJGraphEdge;
import edu.kit.iti.asa.inspectj.MethodContext;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.InspectJConstants;
import edu.kit.iti.asa.inspectj.configuration.InspectJConstants.AssertionType;
import edu.kit.iti.asa.inspectj.configuration.InspectJRunMode;
import edu.kit.iti.asa.inspectj.configuration.Theory;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.smtlib.ICommand;
import org.smtlib.ICommand.Iassert;
import org.smtlib.ICommand.Ideclare_fun;
import org.smtlib.ICommand.Idefine_sort;
import org.smtlib.IExpr;
import org.smtlib.IExpr.IDeclaration;
import org.smtlib.IExpr.IFactory;
import org.smtlib.ISort;
import org.smtlib.command.C_declare_fun;
import org.smtlib.command.C_set_logic;
import org.smtlib.command.C_set_option;
import org.smtlib.ext.C_assert;
import org.smtlib.ext.C_comment;
import org.smtlib.impl.SMTExpr.Symbol;
import org.smtlib.impl.Script;

import soot.Unit;

public class FormulaGenerator {
	/**
	 * Static and read during class initialization, so it uses whatever SMT context the
	 * configuration holds at that moment and is shared by every instance.
	 */
	private final static ISort.IFactory sfactory = InspectJConfigure
			.getInstance().getSMTContext().smtConfig.sortFactory;
	/**
	 * Maps edges that carry more than one assertion and whose source is not an
	 * AbstractInspectJStmt to their assertion count; filled by addDataFlows. Static, so it is
	 * shared by all generators, and this class never removes entries.
	 */
	public static HashMap<InspectJGraphEdge, Integer> excMap = new HashMap<InspectJGraphEdge, Integer>();
	/**
	 * Maps edges that have more than one frame condition to the number of frame conditions; filled
	 * by addFrameConditions.
	 */
	public static HashMap<InspectJGraphEdge, Integer> fcMap = new HashMap<InspectJGraphEdge, Integer>();
	/**
	 * Maps edges that leave an AbstractInspectJStmt and carry more than one assertion to the list
	 * that getAssertions returned for them.
	 */
	public static HashMap<InspectJGraphEdge, List<IExpr>> specMap = new HashMap<InspectJGraphEdge, List<IExpr>>();
	private final MethodContext context;
	private final IFactory efactory = InspectJConfigure.getInstance()
			.getSMTContext().smtConfig.exprFactory;
	private final InspectJGraph graph;
	private final Script script;

	public FormulaGenerator(MethodContext context, InspectJGraph graph) {
		this.graph = graph;
		this.context = context;
		// Every step appends to this one script, so the order of calls in generateFormula is the
		// order of commands in the output.
		this.script = new Script();
	}

	private void addControlFlows() {
		this.script.add(new C_comment("ControlFlow"));

		// Clears flags left by earlier passes; without this, traverse4ControlFlow would skip edges
		// that an earlier traversal had already marked.
		for (InspectJGraphEdge edge : graph.getEdges()) {
			edge.setVisited(false);
		}

		// Each edge leaving the head is asserted as taken, and the control-flow chain is then
		// followed from it.
		for (InspectJGraphEdge edge : graph.getOutEdges(graph.getHead())) {
			this.script.add(new C_assert(this.efactory.symbol(edge
					.getEdgeName()), edge,
					AssertionType.controlflowInit));

			traverse4ControlFlow(edge);
		}
	}

	private void addDataFlows() {
		for (InspectJGraphEdge edge : graph.getEdges()) {
			// Only edges with two or more assertions are recorded, so an edge with a single
			// assertion appears in neither map.
			if (edge.getAssertions().size() > 1) {
				// An edge whose source is an AbstractInspectJStmt goes into specMap and is kept
				// out of excMap.
				if (graph.getSource(edge) instanceof AbstractInspectJStmt) {
					specMap.put(edge, edge.getAssertions());
					continue;
				}

				excMap.put(edge, edge.getAssertions().size());
			}
		}
		this.script.add(new C_comment("DataFlow"));

		for (InspectJGraphEdge edge : graph.getEdges()) {
			edge.setVisited(false);
		}

		// A single depth-first walk from the head, so edges that cannot be reached from the head
		// get no data-flow assertions.
		traverse4DataFlow(graph.getHead());
	}

	private void addFrameConditions() {
		List<InspectJGraphEdge> edges = new ArrayList<InspectJGraphEdge>(
				graph.getEdges());
		// Sorted by the edges' natural ordering so that the frame conditions come out in a stable
		// order; an edge with no frame conditions adds nothing.
		Collections.sort(edges);
		for (InspectJGraphEdge edge : edges) {
			if (edge.getFrameConditions().size() > 1) {
				fcMap.put(edge, edge.getFrameConditions().size());
			}
		}
		this.script.add(new C_comment("FrameCondition"));
		for (InspectJGraphEdge edge : edges) {
			for (IExpr expr : edge.getFrameConditions()) {
				IExpr smtexpr = this.efactory.fcn(this.efactory
						.symbol("=>"), this.efactory.symbol(edge
						.getEdgeName()), expr);

				this.script.add(new C_assert(smtexpr, edge, AssertionType.frameCondition));
			}
		}
	}

	/**
	 * Collects tag symbols (assert-spec tags, plus exception tags if exceptions are checked, plus
	 * loop tags in Unrolling mode) and constrains them so that exactly one of them holds.
	 */
	private void addProperty() {
		script.add(new C_comment("Property"));
		List<IExpr> vars = new ArrayList<IExpr>();
		for (String s : InspectJConstants.getAssertSpecTags()) {
			vars.add(this.efactory.symbol(s));
		}
		// Asserts the negation of every edge into the tail, stating that no edge reaching the tail
		// is taken.
		for (InspectJGraphEdge edge : this.graph.getInEdges(this.graph.getTail())) {
			this.script.add(new C_assert(this.efactory.fcn(
					this.efactory.symbol("not"),
					this.efactory.symbol(edge.getEdgeName())), edge,
					AssertionType.assertCondition));
		}

		if (InspectJConfigure.getInstance().isCheckingException()) {
			for (String s : InspectJConstants.getExcTags()) {
				vars.add(this.efactory.symbol(s));
			}
		}

		if (InspectJConfigure.getInstance().getRunMode()
				.equals(InspectJRunMode.Unrolling)) {
			// In Unrolling mode the same negations are added a second time, tagged as axioms
			// rather than as assert conditions.
			for (InspectJGraphEdge edge : this.graph.getInEdges(this.graph
					.getTail())) {
				this.script.add(new C_assert(this.efactory.fcn(
						this.efactory.symbol("not"),
						this.efactory.symbol(edge.getEdgeName())), edge,
						AssertionType.axiom));
			}
			for (String s : InspectJConstants.getLoopTagToSwapCondStmt().keySet()) {
				vars.add(this.efactory.symbol(s));
			}
		}

		// With mathint, Bool2Bits maps into integers and the sum uses +; otherwise it maps into
		// bit-vectors of width bits and the sum uses bvadd.
		if (InspectJConfigure.getInstance().isMathint()) {
			int bits = calBits(vars.size());

			// Bool2Bits
			this.script.add(new C_declare_fun(
					this.efactory.symbol("Bool2Bits"), Arrays
							.asList(sfactory.createSortParameter(efactory
									.symbol("Bool"))), sfactory
							.createSortParameter(efactory.symbol("int"))));

			this.script.add(new C_assert(calBitsExpr2(bits), null,
					AssertionType.axiom));

			this.script.add(new C_assert(eq2(vars, bits), null,
					AssertionType.axiom));
		} else {
			int bits = calBits(vars.size());

			// Bool2Bits
			this.script.add(new C_declare_fun(
					this.efactory.symbol("Bool2Bits"),
					Arrays.asList(sfactory.createSortParameter(efactory
							.symbol("Bool"))),
					sfactory.createSortExpression(
							this.efactory.id(this.efactory
									.symbol("BitVec"), Collections
									.singletonList(this.efactory
											.numeral(bits))),
							new ISort[] {})));
			this.script.add(new C_assert(calBitsExpr(bits), null,
					AssertionType.axiom));
			this.script.add(new C_assert(eq1(vars, bits), null,
					AssertionType.axiom));
		}
	}

	/**
	 * Returns the number of binary digits of size, for example 5 gives "101", which is 3, and 0
	 * gives 1. The largest possible sum of size ones is size itself, so that sum fits in this
	 * width without wrapping.
	 */
	private int calBits(int size) {
		return Integer.toBinaryString(size).length();
	}

	/**
	 * Builds forall x:Bool. (ite x (= (Bool2Bits x) (_ bv1 bits)) (= (Bool2Bits x) (_ bv0 bits))),
	 * which makes Bool2Bits turn true into 1 and false into 0.
	 */
	private IExpr calBitsExpr(int bits) {
		List<IDeclaration> args = new ArrayList<IDeclaration>();
		args.add(this.efactory.declaration(
				new Symbol.Parameter(this.efactory.symbol("x")), sfactory
						.createSortParameter(efactory.symbol("Bool"))));
		IExpr eq0 = this.efactory
				.fcn(this.efactory
						.symbol("="),
						new IExpr[] {
								this.efactory.fcn(this.efactory.symbol("Bool2Bits"),
										this.efactory.symbol("x")),
								this.efactory
										.id(this.efactory
												.symbol("bv0"),
												Collections
														.singletonList(this.efactory
																.numeral(bits)))});
		IExpr eq1 = this.efactory
				.fcn(this.efactory
						.symbol("="),
						new IExpr[] {
								this.efactory.fcn(this.efactory.symbol("Bool2Bits"),
										this.efactory.symbol("x")),
								this.efactory
										.id(this.efactory
												.symbol("bv1"),
												Collections
														.singletonList(this.efactory
																.numeral(bits)))});
		IExpr expression = this.efactory.fcn(this.efactory.symbol("ite"),
								this.efactory.symbol("x"), eq1, eq0);
		return this.efactory.forall(args, expression);

	}

	/**
	 * Builds the same axiom as calBitsExpr, using the integer numerals 0 and 1 in place of
	 * bit-vectors.
	 */
	private IExpr calBitsExpr2(int bits) {
		List<IDeclaration> args = new ArrayList<IDeclaration>();
		args.add(this.efactory.declaration(
				new Symbol.Parameter(this.efactory.symbol("x")), sfactory
						.createSortParameter(efactory.symbol("Bool"))));
		IExpr eq0 = this.efactory
				.fcn(this.efactory
						.symbol("="),
						new IExpr[] {
								this.efactory.fcn(this.efactory.symbol("Bool2Bits"),
										this.efactory.symbol("x")),
								this.efactory.numeral(0)});
		IExpr eq1 = this.efactory
				.fcn(this.efactory
						.symbol("="),
						new IExpr[] {
								this.efactory.fcn(this.efactory.symbol("Bool2Bits"),
										this.efactory.symbol("x")),
								this.efactory.numeral(1)});
		IExpr expression = this.efactory.fcn(this.efactory.symbol("ite"),
								this.efactory.symbol("x"), eq1, eq0);
		return this.efactory.forall(args, expression);

	}

	private void declareAxioms() {
		script.add(new C_comment("Axioms"));

		// Each context axiom's expression is wrapped again as an axiom assertion with no edge
		// attached.
		for (Iassert axiom : this.context.getAxioms()) {
			C_assert ass = new C_assert(axiom.expr(), null,
					AssertionType.axiom);

			this.script.add(ass);
		}
	}

	private void declareEdges() {
		script.add(new C_comment("Edges"));

		// Edge symbols are declared before any of the later assertions refer to them.
		for (C_declare_fun edge : this.graph.getSMTEdges()) {
			this.script.add(edge);
		}
	}

	private void declareFunctions() {
		script.add(new C_comment("Functions"));

		List<Ideclare_fun> functions = new ArrayList<Ideclare_fun>(
				this.context.getFunctions());

		// Sorting by symbol name makes the output independent of the order in which getFunctions
		// returns the functions; names that are equal keep their relative order because
		// Collections.sort is stable.
		Collections.sort(functions, new Comparator<Ideclare_fun>() {
			@Override
			public int compare(Ideclare_fun o1, Ideclare_fun o2) {
				return o1.symbol().value().compareTo(o2.symbol().value());
			}
		});

		for (Ideclare_fun function : functions) {
			this.script.add(function);
		}
	}

	private void declareLogic() {
		// Mathint takes precedence over the theory setting. If neither branch matches, no
		// set-logic command is added at all.
		if (InspectJConfigure.getInstance().isMathint()) {
			this.script.add(new C_set_logic(this.efactory.symbol("AUFLIA")));
		} else if (InspectJConfigure.getInstance().getTheory()
				.equals(Theory.array)) {
			this.script.add(new C_set_logic(this.efactory.symbol("AUFBV")));
		} else if (InspectJConfigure.getInstance().getTheory()
				.equals(Theory.uf)) {
			this.script.add(new C_set_logic(this.efactory.symbol("UFBV")));
		}
	}

	private void declareOption() {
		this.script.add(new C_set_option(this.efactory
				.keyword(":produce-models"), this.efactory.symbol("true")));

		// Unsat cores are requested only in CEGAR and Abstraction modes; models are always
		// requested.
		if (InspectJConfigure.getInstance().getRunMode()
				.equals(InspectJRunMode.CEGAR)
				|| InspectJConfigure.getInstance().getRunMode()
						.equals(InspectJRunMode.Abstraction)) {
			this.script.add(new C_set_option(this.efactory
					.keyword(":produce-unsat-cores"), this.efactory
					.symbol("true")));
		}
	}

	private void declareSorts() {
		script.add(new C_comment("Sorts"));

		for (Idefine_sort sort : this.context.getSorts()) {
			this.script.add(sort);
		}
	}

	private void declareVariables() {
		script.add(new C_comment("Constants"));

		List<Ideclare_fun> constants = new ArrayList<Ideclare_fun>(
				this.context.getConstants());

		// Sorted by name for the same reason as the functions.
		Collections.sort(constants, new Comparator<Ideclare_fun>() {
			@Override
			public int compare(Ideclare_fun o1, Ideclare_fun o2) {
				return o1.symbol().value().compareTo(o2.symbol().value());
			}
		});

		for (Ideclare_fun constant : constants) {
			this.script.add(constant);
		}
	}

	private void dumpFormulasTo(String filename, Script script) {
		try {
			// Writes to InspectJOutput under the working directory and replaces any existing file.
			// If the folder does not exist, FileWriter throws an IOException, which the catch
			// below swallows.
			String rootPath = System.getProperty("user.dir")
					+ System.getProperty("file.separator") + "InspectJOutput";
			String tf = rootPath + System.getProperty("file.separator")
					+ filename;
			FileWriter file = new FileWriter(new File(tf));

			for (ICommand command : script.commands()) {
				file.write(String.format("%s%s", command.toString(),
						System.getProperty("line.separator")));
			}

			file.flush();
			file.close();
		} catch (IOException e) {
			// the debug dump is optional; write failures are ignored
		}
	}

	/**
	 * With two or more variables, asserts that the bit-vector sum of their Bool2Bits values equals
	 * 1, which means exactly one of them is true. For example, three variables give bits 2, and
	 * true, false, false sums to bv1. With one variable, that variable itself is asserted. With
	 * none, it throws.
	 */
	private IExpr eq1(List<IExpr> vars, int bits) {
		IExpr result = null;
		if (vars.size() > 1) {
			List<IExpr> es = new ArrayList<IExpr>();
			for (IExpr e : vars) {
				es.add(efactory.fcn(efactory.symbol("Bool2Bits"), e));
			}
			result = this.efactory.fcn(
					this.efactory.symbol("="),
					new IExpr[] {
							this.efactory
									.fcn(this.efactory.symbol("bvadd"),
											es.toArray(new IExpr[es.size()])),
							this.efactory
									.id(this.efactory.symbol("bv1"),
											Collections
													.singletonList(this.efactory
															.numeral(bits)))});
		} else if (vars.size() == 1) {
			result = vars.get(0);
		} else {
			throw new InspectJException("no post-condition found");
		}
		return result;
	}

	/**
	 * Integer counterpart of eq1: the + sum of the Bool2Bits values must equal 1.
	 */
	private IExpr eq2(List<IExpr> vars, int bits) {
		IExpr result = null;
		if (vars.size() > 1) {
			List<IExpr> es = new ArrayList<IExpr>();
			for (IExpr e : vars) {
				es.add(efactory.fcn(efactory.symbol("Bool2Bits"), e));
			}
			result = this.efactory.fcn(
					this.efactory.symbol("="),
					new IExpr[] {
							this.efactory.fcn(this.efactory.symbol("+"),
									es.toArray(new IExpr[es.size()])),
							this.efactory.numeral(1)});
		} else if (vars.size() == 1) {
			result = vars.get(0);
		} else {
			throw new InspectJException("no post-condition found");
		}
		return result;
	}

	/**
	 * The order follows SMT-LIB: options and logic come first, and declarations come before the
	 * assertions that use them. A second call appends everything again to the same script and adds
	 * to the static maps again.
	 */
	public Script generateFormula() {
		declareOption();
		declareLogic();
		declareEdges();
		declareSorts();
		declareVariables();
		declareFunctions();
		declareAxioms();
		addControlFlows();
		addDataFlows();
		addFrameConditions();
		addProperty();
		if (InspectJConfigure.getInstance().isDebug()) {
			dumpFormulasTo("formula.smt2", this.script);
		}
		return this.script;
	}

	/**
	 * Traverse the graph for generating control flow constraints.
	 * 
	 * @param predEdge
	 *            the predecessor edge
	 */
	private void traverse4ControlFlow(InspectJGraphEdge predEdge) {
		// Skipping visited edges emits each edge's implication at most once and ends recursion
		// around loops.
		if (predEdge.isVisited()) {
			return;
		}

		Unit targetUnit = graph.getDest(predEdge);

		List<InspectJGraphEdge> outEdges = new ArrayList<InspectJGraphEdge>(
				graph.getOutEdges(targetUnit));
		// Sorted so that the disjunction and the order of recursion are deterministic.
		Collections.sort(outEdges);

		// A destination with no out-edges, such as the tail, yields no constraint, and predEdge is
		// then left unmarked.
		if (outEdges == null || outEdges.isEmpty()) {
			return;
		}

		List<IExpr> conclusion = new ArrayList<IExpr>();

		for (InspectJGraphEdge edge : outEdges) {
			conclusion.add(this.efactory.symbol(edge.getEdgeName()));
		}

		IExpr expr = null;
		// With several successors this yields (=> pred (or s1 s2 ...)), for example e1 into a unit
		// with out-edges e2 and e3 gives (=> e1 (or e2 e3)). With one successor, pred is put in
		// front of the list, giving (=> pred s1).
		if (conclusion.size() > 1) {
			expr = this.efactory.fcn(this.efactory.symbol("=>"),
					this.efactory.symbol(predEdge.getEdgeName()),
					this.efactory.fcn(this.efactory.symbol("or"),
							conclusion));
		} else {
			conclusion.add(0, this.efactory.symbol(predEdge.getEdgeName()));

			expr = this.efactory.fcn(this.efactory.symbol("=>"),
					conclusion);
		}

		this.script.add(new C_assert(expr, predEdge, AssertionType.controlflow));

		// The edge is marked before the recursion, so a loop that leads back to it stops here.
		predEdge.setVisited(true);

		for (InspectJGraphEdge edge : outEdges) {
			traverse4ControlFlow(edge);
		}
	}

	/**
	 * Traverse the graph depth-first for generating data flow constraints.
	 * 
	 * @param currentUnit
	 *            the current unit
	 */
	private void traverse4DataFlow(Unit currentUnit) {
		// Only edges are marked visited, not units, so a unit is re-entered only through an edge
		// not yet visited, and every assertion is emitted once.
		List<InspectJGraphEdge> outEdges = new ArrayList<InspectJGraphEdge>(
				graph.getOutEdges(currentUnit));
		Collections.sort(outEdges);

		if (outEdges == null || outEdges.isEmpty()) {
			return;
		}

		for (InspectJGraphEdge outEdge : outEdges) {
			// visit the current edge
			if (!outEdge.isVisited()) {
				for (IExpr expr : outEdge.getAssertions()) {
					IExpr smtexpr = this.efactory.fcn(this.efactory
							.symbol("=>"),
							this.efactory.symbol(outEdge.getEdgeName()), expr);

					// The source decides the tag: AssertStmt gives assertCondition and AssumeStmt
					// gives assumeCondition. Any other AbstractInspectJStmt emits nothing, and all
					// other sources give dataflow; each expression is guarded as (=> edge expr).
					if (graph.getSource(outEdge) instanceof AbstractInspectJStmt) {
						if (graph.getSource(outEdge) instanceof AssertStmt) {
							this.script.add(new C_assert(smtexpr, outEdge, AssertionType.assertCondition));
						}
						if (graph.getSource(outEdge) instanceof AssumeStmt) {
							this.script.add(new C_assert(smtexpr, outEdge, AssertionType.assumeCondition));
						}

					} else {
						this.script.add(new C_assert(smtexpr, outEdge, AssertionType.dataflow));
					}
				}

				// Marked before descending, so a cycle that comes back to this edge does not loop
				// forever.
				outEdge.setVisited(true);
				traverse4DataFlow(graph.getDest(outEdge));
			}
		}
	}

}
