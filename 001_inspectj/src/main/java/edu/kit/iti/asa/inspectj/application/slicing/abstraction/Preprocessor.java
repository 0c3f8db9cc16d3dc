/*
 * Prepares one configured method for slicing. processJML parses the JML sources, finds the
 * configured class and method, rejects class and field invariants for non-helper instance methods,
 * and collects the requires and ensures expressions with typed null literals. processJava then
 * loads the class into Soot, runs per-method passes over the methods the target refers to, inlines
 * non-library calls into the target body and runs further passes on that single body. start runs
 * the two steps in that order. getPreState and getPostState derive variable versions from the
 * suffixes of the final body's local names, so they need start to have completed.
 */
package edu.kit.iti.asa.inspectj.application.slicing.abstraction;

import edu.kit.iti.asa.inspectj.SimplifyLocalsTransformer;
import edu.kit.iti.asa.inspectj.Validation;
import edu.kit.iti.asa.inspectj.application.slicing.CodeCoodinationTransformer;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;
import edu.kit.iti.asa.inspectj.linearization.ReferredMethodsFinder;
import edu.kit.iti.asa.inspectj.linearization.SiteInliner;
import edu.kit.iti.asa.inspectj.linearization.transform.ArrayTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.BoolIntOptTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.LoadStoreStmtTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.MergeLoopBackTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.NewStmtTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.NullTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.QualifyNameTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.UniqueNameTransformer;
import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlPureTraverseVisitor;
import edu.kit.iti.asa.inspectj.transformers.RemoveJavaLibraryConstructorTransformer;
import edu.kit.iti.asa.inspectj.unroll.StaticLoopUnrollerTransformer;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.jmlspecs.checker.JmlClassDeclaration;
import org.jmlspecs.checker.JmlEnsuresClause;
import org.jmlspecs.checker.JmlGeneralSpecCase;
import org.jmlspecs.checker.JmlHeavyweightSpec;
import org.jmlspecs.checker.JmlInvariant;
import org.jmlspecs.checker.JmlMemberDeclaration;
import org.jmlspecs.checker.JmlOptions;
import org.jmlspecs.checker.JmlRequiresClause;
import org.jmlspecs.checker.JmlSourceClass;
import org.jmlspecs.checker.JmlSourceField;
import org.jmlspecs.checker.JmlSourceMethod;
import org.jmlspecs.checker.JmlSpecBodyClause;
import org.jmlspecs.checker.JmlSpecCase;
import org.jmlspecs.checker.Main;
import org.multijava.mjc.CMethod;
import org.multijava.mjc.CSourceClass;
import org.multijava.mjc.JBinaryExpression;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JNullLiteral;
import org.multijava.mjc.JThisExpression;
import org.multijava.util.compiler.TokenReference;

import soot.Body;
import soot.Local;
import soot.PhaseOptions;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.Stmt;
import soot.options.Options;

public class Preprocessor {
	
	/**
	 * Final Jimple body of the target method after inlining and all passes; it stays null until
	 * processJava finishes, and getPreState and getPostState dereference it.
	 */
	private Body body = null;
	
	/**
	 * Requires and ensures expressions of the target method; null until processJML runs, and empty
	 * lists when the method has no combined specification.
	 */
	private List<JExpression> preConditions = null;
	private List<JExpression> postConditions = null;

	/**
	 * JML is processed before Java, so the exceptions for unsupported invariants are raised before
	 * any Soot work is done.
	 */
	public void start() {
		processJML();
		processJava();
	}

	private void processJava() {

		InspectJConfigure config = InspectJConfigure.getInstance();
		// Sets the option jb to use original names
		PhaseOptions.v().setPhaseOption("jb", "use-original-names:true");

		// Soot options are global settings and must be in place before the classes are loaded
		// below; classes come from the JVM classpath, and jdk.* packages are excluded.
		Options sootOptions = Options.v();
		sootOptions.set_app(true);
		sootOptions.set_keep_line_number(true);
		sootOptions.set_soot_classpath(System.getProperty("java.class.path"));
		sootOptions.set_prepend_classpath(true);
		sootOptions.set_exclude(Collections.singletonList("jdk.*"));
		sootOptions.set_output_dir("InspectJOutput");

		SootClass sClass = Scene.v().loadClassAndSupport(config.getClassName());
		sClass.setApplicationClass();
		Scene.v().loadNecessaryClasses();

		// Selects the target by name only, without a signature.
		SootMethod sMethod = sClass.getMethodByName(InspectJConfigure.getInstance().getMethodName());

		// finder.visited holds the methods collected while traversing the target's body; the
		// per-method passes below run on each of them before inlining, so callee bodies are
		// already rewritten when they are inlined.
		ReferredMethodsFinder finder = new ReferredMethodsFinder();
		finder.transform(sMethod.retrieveActiveBody());
		Set<SootMethod> referedMethods = finder.visited;

		new QualifyNameTransformer().run(sClass, referedMethods);
		// Within the loop each pass works on the body left by the previous one, and all of them
		// finish before inline, which reads a CodeCoordinateTag from every non-library call
		// statement.
		for (SootMethod sm : referedMethods) {
			new RemoveJavaLibraryConstructorTransformer().transform(sm.retrieveActiveBody());
			new BoolIntOptTransformer().transform(sm.retrieveActiveBody());
			new NullTransformer().transform(sm.retrieveActiveBody());
			new MergeLoopBackTransformer().transform(sm.retrieveActiveBody());
			new CodeCoodinationTransformer().transform(sm.retrieveActiveBody());
			new StaticLoopUnrollerTransformer().transform(sm.retrieveActiveBody());
		}
		// Call-site files and lines of the methods being inlined
		Stack<String> currentFiles = new Stack<String>();
		Stack<Integer> currentLines = new Stack<Integer>();
		
		// snapshotIterator walks a copy of the unit chain, so inserting inlined units into the
		// body does not disturb this walk; both stacks start empty at the top level.
		inline(sMethod.retrieveActiveBody().getUnits().snapshotIterator(), sMethod, currentFiles, currentLines);

		// These passes run only on the target's body, which by now also holds the inlined callee
		// code; Validation runs last on the finished body.
		new LoadStoreStmtTransformer().transform(sMethod.retrieveActiveBody());
		new ArrayTransformer().transform(sMethod.retrieveActiveBody());
		new NewStmtTransformer().transform(sMethod.retrieveActiveBody());
		new UniqueNameTransformer().transform(sMethod.retrieveActiveBody());
		new SimplifyLocalsTransformer().transform(sMethod.retrieveActiveBody());
		new Validation(sMethod.retrieveActiveBody()).transform(sMethod.retrieveActiveBody());
		this.body = sMethod.retrieveActiveBody();
	}

	@SuppressWarnings("rawtypes")
	private void processJML() {
		InspectJConfigure config = InspectJConfigure.getInstance();
		Main jmlParser = new Main();
		JmlOptions options = new JmlOptions("jml");
		options.set_Quiet(true);
		options.set_keepGoing(true);
		// Only the first configured JML source serves as the source path, while all of them are
		// parsed.
		options.set_sourcepath((config.getJmlSources())[0]);
		options.set_defaultNonNull(true);
		options.set_purity(true);
		String[] classNameArray = config.getJmlSources();
		jmlParser.run(classNameArray, options, null);

		// Class and method are looked up in the parser's results by the same configured names that
		// processJava later uses for Soot.
		JmlSourceClass jmlsc = getJmlSourceClass(jmlParser, InspectJConfigure.getInstance().getClassName());
		JmlSourceMethod jmlsm = JMLUtil.finJmlSourceMethod(jmlsc, InspectJConfigure.getInstance().getMethodName());
		config.setJMLSourceMethod(jmlsm);
		// Invariants are gathered only for methods that are neither helper nor static; for those
		// methods any class invariant, or any field declared non-null, aborts with an
		// InspectJException, while helper and static methods skip both checks.
		List<JExpression> classInvariants = !JMLUtil.isHelper(jmlsm) && !JMLUtil.isStatic(jmlsm) ? JMLUtil.findJmlClassInvariants(jmlsc) : Collections.<JExpression> emptyList();
		if (!classInvariants.isEmpty()) {
			throw new InspectJException("please change class invariants to methods specifications. \n" + "Currently, we dont support class invariants.");
		}
		List<JExpression> fieldInvariants = !JMLUtil.isHelper(jmlsm) && !JMLUtil.isStatic(jmlsm) ? JMLUtil.findJmlFieldInvariants(jmlsc) : Collections.<JExpression> emptyList();
		if (!fieldInvariants.isEmpty()) {
			throw new InspectJException("please change fields invariants to methods specifications. \n" + "Currently, we dont support fields invariants.");
		}
		// Both lists are then rewritten in place so that their null literals carry a type.
		preConditions = JMLUtil.findJmlMethodPreConditions(jmlsm);
		postConditions = JMLUtil.findJmlMethodPostConditions(jmlsm);
		adoptInspectJJmlNullliteral(preConditions);
		adoptInspectJJmlNullliteral(postConditions);
	}

	/**
	 * Walks each expression tree; whenever a binary expression has a null literal as an operand,
	 * that literal is replaced by an InspectJJmlNullLiteral typed with the other operand's type,
	 * e.g. in x == null the null takes x's type. If both operands are null literals only the left
	 * one is replaced, because the right check is an else branch.
	 */
	private void adoptInspectJJmlNullliteral(List<JExpression> expres) {
		for (JExpression expr : expres) {
			expr.accept(new JmlPureTraverseVisitor() {
				@Override
				public void visitBinaryExpression(JBinaryExpression self, String op) {
					if (self.left() instanceof JNullLiteral) {
						InspectJJmlNullLiteral lit = new InspectJJmlNullLiteral(self.getTokenReference(), self.right().getType());
						self.setLeft(lit);
					}
					else if (self.right() instanceof JNullLiteral) {
						InspectJJmlNullLiteral lit = new InspectJJmlNullLiteral(self.getTokenReference(), self.left().getType());
						self.setRight(lit);
					}
					// traverse;
					self.left().accept(this);
					self.right().accept(this);
				}
			});
		}
	}

	/*
	 * Inlines the bodies of non-library methods at their invoke sites, recursively
	 */
	@SuppressWarnings("unchecked")
	private void inline(Iterator<Unit> stmtIt, SootMethod container, Stack<String> parentFiles, Stack<Integer> parentLines) {
		// Non-invoke statements and calls into Java library classes are left in place; every other
		// call site is replaced by the callee's body, and the units returned for that site are
		// scanned again so calls inside the inlined code are expanded as well.
		while (stmtIt.hasNext()) {
			Stmt stmt = (Stmt) stmtIt.next();// stmt is instance of Stmt
			if (stmt.containsInvokeExpr()) {
				SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();
				if (inlineeMethod.getDeclaringClass().isJavaLibraryClass()) {
					continue;
				}

				// The statement must carry this tag, since getTag yields null otherwise and the
				// next line fails. The call site's file and line are pushed before inlining so the
				// inlined units can see the whole chain of enclosing call sites.
				CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag("CodeCoordinateTag");
				parentFiles.push(pt.getCodeCoordinate().getFilePath());
				parentLines.push(pt.getCodeCoordinate().getLineNum());

				List<Unit> newRangeUnits = SiteInliner.inlineSite(inlineeMethod, stmt, container, parentFiles, parentLines);
				// Each nested call adds one level of recursion; container stays the target method,
				// so all inlined code ends up in one body.
				inline(newRangeUnits.iterator(), container, parentFiles, parentLines);
				// Popping after the recursive call keeps both stacks at the current nesting depth,
				// one entry per enclosing call site.
				parentFiles.pop();
				parentLines.pop();
			}
		}
	}

	/**
	 * Class names from the parser use path separators, so both / and \ become dots before a
	 * case-insensitive comparison, e.g. pkg/Foo matches pkg.Foo or PKG.FOO; the first match wins,
	 * and no match throws an InspectJException.
	 */
	private JmlSourceClass getJmlSourceClass(Main jmlParser, String name) {
		for (CSourceClass csc : jmlParser.getClasses()) {
			if (csc instanceof JmlSourceClass) {
				JmlSourceClass jmlsc = (JmlSourceClass) csc;
				String jmlClassName = jmlsc.getJavaName().replace("/", ".").replace("\\", ".");
				if (jmlClassName.equalsIgnoreCase(name)) {
					return jmlsc;
				}
			}
		}
		throw new InspectJException(String.format("cannot find JML class %s", name));
	}
	
	
	public Body getBody() {
		return this.body;
	}
	
	public List<JExpression> getPreConditions() {
		return this.preConditions;
	}
	
	public List<JExpression> getPostConditions() {
		return this.postConditions;
	}

	/**
	 * 
	 * @return original names of the locals with suffix 0, each mapped to that suffix
	 */
	public Map<String, Integer> getPreState() {
		// Takes each local whose suffix is 0 and keys it by its name up to the last underscore,
		// e.g. local x_0 gives x -> 0. Such a name must contain an underscore, or substring gets
		// -1 and throws.
		Map<String, Integer> r = new HashMap<String, Integer>();
		for (Local l : body.getLocals()) {
			if (Names.suffixOf(l) == 0) {
				r.put(l.getName().substring(0, l.getName().lastIndexOf("_")), Names.suffixOf(l));
			}
		}
		return r;
	}

	/**
	 * 
	 * @return original names of the locals, each mapped to its highest suffix, plus "@result"
	 */
	public Map<String, Integer> getPostState() {
		// For each pre-state variable, scans all locals with the same base name and keeps the
		// highest suffix, e.g. x_0, x_2 and x_5 give x -> 5. A variable with no local suffixed 0
		// never appears, and every local's name is split at its last underscore, so each name must
		// contain one.
		Map<String, Integer> r = new HashMap<String, Integer>();
		Map<String, Integer> pre = getPreState();
		for (String s : pre.keySet()) {
			int v = pre.get(s);
			for (Local l : body.getLocals()) {
				String orginName = l.getName().substring(0, l.getName().lastIndexOf("_"));
				if (s.equals(orginName)) {
					int vv = Names.suffixOf(l);
					if (v < vv) {
						v = vv;
					}
				}
			}
			r.put(s, v);
		}
		// @result is always mapped to 1, independent of the locals.
		r.put("@result", 1);
		return r;
	}

	/**
	 * Utilities for manipulating JML
	 */
	private static class JMLUtil {
		/**
		 * Yields one expression per field declared non-null, an equality expression between
		 * this.field and a null literal; the field and type are set by hand because the expression
		 * is built outside the parser.
		 */
		private static List<JExpression> findJmlFieldInvariants(JmlSourceClass jmlsc) {
			List<JExpression> fields = new ArrayList<JExpression>();
			for (Object o : jmlsc.fields()) {
				if (o instanceof JmlSourceField) {
					JmlSourceField jmlField = (JmlSourceField) o;
					if (jmlField.isDeclaredNonNull()) {
						JThisExpression te = new JThisExpression(TokenReference.NO_REF, jmlField.owner());
						JClassFieldExpression cf = new JClassFieldExpression(TokenReference.NO_REF, te, jmlField.getIdent());
						cf.setField(jmlField.getField());
						cf.setType(jmlField.getType());
						fields.add(new JEqualityExpression(TokenReference.NO_REF, 19, cf, new JNullLiteral(TokenReference.NO_REF)));
					}
				}
			}
			return fields;
		}

		/**
		 * Returns the first JmlSourceMethod in the getAllMethods list whose identifier equals
		 * name, so among overloads the earliest in that list is chosen; no match throws an
		 * InspectJException.
		 */
		public static JmlSourceMethod finJmlSourceMethod(JmlSourceClass jmlsc, String name) {
			JmlSourceMethod result = null;
			ArrayList<CMethod> cmethods = new ArrayList<CMethod>();
			jmlsc.getAllMethods(cmethods);
			for (CMethod cmethod : cmethods) {
				if (cmethod instanceof JmlSourceMethod && cmethod.ident().equals(name)) {
					result = (JmlSourceMethod) cmethod;
					break;
				}
			}
			if (result == null) {
				throw new InspectJException(String.format("cannot find JML method %s", name)); //$NON-NLS-1$
			}
			return result;
		}

		/**
		 * Only class declarations are accepted; the predicate of each combined invariant is
		 * unwrapped down to its plain expression.
		 */
		private static List<JExpression> findJmlClassInvariants(JmlSourceClass jmlsc) {
			JmlMemberDeclaration ast = jmlsc.getAST();
			if (!(ast instanceof JmlClassDeclaration)) {
				throw new UnsupportedOperationException(ast.stringRepresentation());
			}
			List<JExpression> exps = new ArrayList<JExpression>();
			for (JmlInvariant inv : ((JmlClassDeclaration) ast).combinedInvariants()) {
				exps.add(inv.predicate().specExpression().expression());
			}
			return exps;
		}

		/**
		 * Collects the requires clauses from the header of every spec case, unwrapping a
		 * heavyweight case to its general case first; other spec case kinds are ignored, and a
		 * method without a combined specification gives an empty list.
		 */
		private static List<JExpression> findJmlMethodPreConditions(JmlSourceMethod jmlsm) {
			List<JExpression> results = new ArrayList<JExpression>();
			if (jmlsm.getAST().getCombinedSpecification() == null)
				return results;
			for (JmlSpecCase c : jmlsm.getAST().getCombinedSpecification().specCases()) {
				if (c instanceof JmlGeneralSpecCase) {
					JmlGeneralSpecCase nc = (JmlGeneralSpecCase) c;
					if (nc.hasSpecHeader()) {
						for (JmlRequiresClause rc : nc.specHeader()) {
							results.add(rc.predOrNot().specExpression());
						}
					}
				}
				else if (c instanceof JmlHeavyweightSpec) {
					JmlHeavyweightSpec hc = (JmlHeavyweightSpec) c;
					JmlGeneralSpecCase nc = hc.specCase();
					if (nc.hasSpecHeader()) {
						for (JmlRequiresClause rc : nc.specHeader()) {
							results.add(rc.predOrNot().specExpression());
						}
					}
				}
			}
			return results;
		}

		/**
		 * Follows the precondition search but reads the ensures clauses from each case's body,
		 * skipping the other body clauses.
		 */
		private static List<JExpression> findJmlMethodPostConditions(JmlSourceMethod jmlsm) {
			List<JExpression> results = new ArrayList<JExpression>();
			if (jmlsm.getAST().getCombinedSpecification() == null)
				return results;
			for (JmlSpecCase c : jmlsm.getAST().getCombinedSpecification().specCases()) {
				if (c instanceof JmlGeneralSpecCase) {
					JmlGeneralSpecCase nc = (JmlGeneralSpecCase) c;
					if (nc.hasSpecBody()) {
						for (JmlSpecBodyClause clause : nc.specBody().specClauses()) {
							if (clause instanceof JmlEnsuresClause) {
								results.add(((JmlEnsuresClause) clause).predOrNot().specExpression().expression());
							}
						}
					}
				}
				else if (c instanceof JmlHeavyweightSpec) {
					JmlHeavyweightSpec hc = (JmlHeavyweightSpec) c;
					JmlGeneralSpecCase nc = hc.specCase();
					if (nc.hasSpecBody()) {
						for (JmlSpecBodyClause clause : nc.specBody().specClauses()) {
							if (clause instanceof JmlEnsuresClause) {
								results.add(((JmlEnsuresClause) clause).predOrNot().specExpression().expression());
							}
						}
					}
				}
			}
			return results;
		}

		private static boolean isStatic(JmlSourceMethod jmlsm) {
			return jmlsm.isStatic();
		}

		private static boolean isHelper(JmlSourceMethod jmlsm) {
			// helper modifier flag
			if ((jmlsm.modifiers() & 33554432L) != 0)
				return true;
			return false;
		}

		private static ArrayList<JmlSourceClass> getJmlSourceClass(Main jmlParser) {
			ArrayList<JmlSourceClass> jmlClasses = new ArrayList<JmlSourceClass>();
			for (CSourceClass csc : jmlParser.getClasses()) {
				if (csc instanceof JmlSourceClass) {
					jmlClasses.add((JmlSourceClass) csc);
				}
			}
			return jmlClasses;
		}
	}
}
