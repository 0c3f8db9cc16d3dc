/*
 * Tags every line-numbered Jimple statement of a Soot body with a CodeCoordinateTag that ties it
 * to its source file, line and enclosing method name. internalTransform builds the source path
 * once per body, then sorts each statement into a case. Calls also record the invoked method, its
 * class and the assignable locals that findAssignables gathers by walking callee bodies
 * recursively. Assignments, returns and the remaining statements record only a type. Identity
 * statements lose their line tag instead.
 */
package edu.kit.iti.asa.inspectj.application.slicing;

import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.NaturalType;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import soot.Body;
import soot.BodyTransformer;
import soot.BooleanType;
import soot.Local;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.ValueBox;
import soot.VoidType;
import soot.jimple.AssignStmt;
import soot.jimple.ReturnStmt;
import soot.jimple.Stmt;
import soot.jimple.internal.JIdentityStmt;
import soot.tagkit.LineNumberTag;

public class CodeCoodinationTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body body, String phaseName, Map options) {

		// a nested class is in the file of its outermost class
		String file = body.getMethod().getDeclaringClass().getName().replaceFirst("\\$.*", "").replace(".", File.separator) + ".java";
		// The class name is cut at its first $ and turned into a relative path, so a.b.Outer$Inner
		// becomes a/b/Outer.java with a slash separator; this line then roots it at the working
		// directory plus the configured base path.
		file = System.getProperty("user.dir") + File.separator + InspectJConfigure.getInstance().getBasePath() + File.separator + file;

		for (Iterator iterator = body.getUnits().iterator(); iterator.hasNext();) {
			Unit stmt = (Unit) iterator.next();
			// Statements without a line number tag are skipped and get no coordinate.
			LineNumberTag pt = (LineNumberTag) stmt.getTag("LineNumberTag");
			if (pt != null) {
				// Calls are tested first, so an assignment whose right side is a call takes this
				// branch and not the plain assignment branch below.
				if (((Stmt) stmt).containsInvokeExpr()) {
					int lineNum = pt.getLineNumber();

					CodeCoordinate cc = CodeCoordinate.produce(file, lineNum);

					Map<String, Local> assignables = findAssignables((Stmt) stmt);
					List<Local> locals = new ArrayList<Local>();
					locals.addAll(assignables.values());
					cc.setAssignables(locals);

					cc.setMethod(((Stmt) stmt).getInvokeExpr().getMethod());
					cc.setSootClass(((Stmt) stmt).getInvokeExpr().getMethod().getDeclaringClass());

					// Get the return type
					if (stmt instanceof AssignStmt) {
						// An assigned call records the unwrapped type of its target:
						// InstanceFieldType and ValueTableType give their field type, NaturalType
						// gives its base type, and any other type is kept as it is.
						Type t = ((AssignStmt) stmt).getLeftOp().getType();
						if (t instanceof InstanceFieldType) {
							InstanceFieldType r = (InstanceFieldType) t;
							t = r.getFieldType();
						} else if (t instanceof ValueTableType) {
							ValueTableType r = (ValueTableType) t;
							t = r.getFieldType();
						} else if (t instanceof NaturalType) {
							NaturalType r = (NaturalType) t;
							t = r.getBaseType();
						}
						cc.setLHSType(t);
					} else {
						// A call used as a bare statement records void as its type.
						cc.setLHSType(VoidType.v());
					}
					stmt.addTag(new CodeCoordinateTag(body.getMethod().getName(), cc));
				} else if (stmt instanceof JIdentityStmt) {
					// Identity statements, which bind this and the parameters in Jimple, are the
					// only line-tagged kind that gets no coordinate.
					stmt.removeTag("LineNumberTag");
				} else if (stmt instanceof AssignStmt) {
					int lineNum = pt.getLineNumber();

					CodeCoordinate cc = CodeCoordinate.produce(file, lineNum);
					Type t = ((AssignStmt) stmt).getLeftOp().getType();
					if (t instanceof InstanceFieldType) {
						InstanceFieldType r = (InstanceFieldType) t;
						t = r.getFieldType();
					} else if (t instanceof ValueTableType) {
						ValueTableType r = (ValueTableType) t;
						t = r.getFieldType();
					} else if (t instanceof NaturalType) {
						NaturalType r = (NaturalType) t;
						t = r.getBaseType();
					}
					cc.setLHSType(t);
					stmt.addTag(new CodeCoordinateTag(body.getMethod().getName(), cc));
				} else if (stmt instanceof ReturnStmt) {
					int lineNum = pt.getLineNumber();

					CodeCoordinate cc = CodeCoordinate.produce(file, lineNum);
					Type t = ((ReturnStmt) stmt).getOp().getType();
					if (t instanceof InstanceFieldType) {
						InstanceFieldType r = (InstanceFieldType) t;
						t = r.getFieldType();
					} else if (t instanceof ValueTableType) {
						ValueTableType r = (ValueTableType) t;
						t = r.getFieldType();
					} else if (t instanceof NaturalType) {
						NaturalType r = (NaturalType) t;
						t = r.getBaseType();
					}
					cc.setLHSType(t);
					stmt.addTag(new CodeCoordinateTag(body.getMethod().getName(), cc));
				} else {
					int lineNum = pt.getLineNumber();

					CodeCoordinate cc = CodeCoordinate.produce(file, lineNum);
					// Every remaining statement kind, such as an if statement, is typed as
					// boolean.
					cc.setLHSType(BooleanType.v());
					stmt.addTag(new CodeCoordinateTag(body.getMethod().getName(), cc));
				}
			}
		}
	}

	/**
	 * Collects, keyed by printed name, every value defined in the invoked method's body whose type
	 * is one of the three linearization types, and descends into each call inside that body as
	 * well. A callee declared in a Java library class is not entered and yields an empty map. A
	 * name defined in more than one body keeps the value seen last, because put and putAll
	 * overwrite.
	 */
	private Map<String, Local> findAssignables(Stmt stmt) {

		Map<String, Local> result = new TreeMap<String, Local>();

		SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();
		if (!inlineeMethod.getDeclaringClass().isJavaLibraryClass()) {
			Body inlineeBody = inlineeMethod.retrieveActiveBody();
			for (Unit u : inlineeBody.getUnits()) {
				for (ValueBox vb : u.getDefBoxes()) {

					Type t = vb.getValue().getType();
					if (t instanceof InstanceFieldType || t instanceof ValueTableType || t instanceof NaturalType) {
						result.put(vb.getValue().toString(), (Local) vb.getValue());
					}
				}

				if (((Stmt) u).containsInvokeExpr()) {
					// need to find the assignables from the inlined method body
					result.putAll(findAssignables((Stmt) u));
				}
			}
		}

		return result;
	}

}
