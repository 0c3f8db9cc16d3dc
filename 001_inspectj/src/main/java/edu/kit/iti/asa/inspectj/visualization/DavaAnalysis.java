/*
 * Walks a Dava AST depth-first and abstracts selected statements. Each statement whose line number
 * tag is in otherlines gets a new private no-argument method on the owner's class, and its value
 * is rewritten to call that method. The new method's body only returns a default value, and it
 * carries a JML tag marking it pure. Every overridden case hook runs defaultCase before handing
 * off to the superclass traversal, so the statements those hooks reach are checked. Created
 * methods are collected in pureMethods, and the static pureIndex keeps their names distinct across
 * all instances.
 */
package edu.kit.iti.asa.inspectj.visualization;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import soot.Body;
import soot.BooleanType;
import soot.DoubleType;
import soot.FloatType;
import soot.IntegerType;
import soot.Local;
import soot.LongType;
import soot.Modifier;
import soot.RefLikeType;
import soot.SootClass;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.VoidType;
import soot.dava.Dava;
import soot.dava.DavaBody;
import soot.dava.internal.AST.ASTDoWhileNode;
import soot.dava.internal.AST.ASTForLoopNode;
import soot.dava.internal.AST.ASTIfElseNode;
import soot.dava.internal.AST.ASTIfNode;
import soot.dava.internal.AST.ASTStatementSequenceNode;
import soot.dava.internal.AST.ASTWhileNode;
import soot.dava.internal.javaRep.DVariableDeclarationStmt;
import soot.dava.toolkits.base.AST.analysis.DepthFirstAdapter;
import soot.grimp.Grimp;
import soot.grimp.GrimpBody;
import soot.jimple.DefinitionStmt;
import soot.jimple.DoubleConstant;
import soot.jimple.FloatConstant;
import soot.jimple.IntConstant;
import soot.jimple.InvokeStmt;
import soot.jimple.Jimple;
import soot.jimple.JimpleBody;
import soot.jimple.LongConstant;
import soot.jimple.NullConstant;
import soot.jimple.ReturnStmt;
import soot.jimple.Stmt;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JIfStmt;
import soot.jimple.internal.JReturnStmt;
import soot.tagkit.GenJavaJMLForPureMethodTag;
import soot.tagkit.LineNumberTag;

public class DavaAnalysis extends DepthFirstAdapter {

	/**
	 * Shared by every instance and never reset; it is pre-incremented, so the first generated
	 * method is abstraction_1.
	 */
	static int pureIndex = 0;
	/**
	 * Source line numbers whose statements are replaced by calls to generated methods.
	 */
	private final HashSet<Integer> otherlines;
	private final SootMethod ownerMethod;
	private final List<SootMethod> pureMethods = new ArrayList<SootMethod>();

	/**
	 * The corelines argument is accepted but not kept; only otherlines affects which statements
	 * are rewritten.
	 */
	public DavaAnalysis(SootMethod m, HashSet<Integer> corelines,
			HashSet<Integer> otherlines) {
		super(true);
		this.otherlines = otherlines;
		this.ownerMethod = m;
	}

	/**
	 * Attaches a JML block stating ensures true and pure, each line prefixed by a tab, as a tag on
	 * the method.
	 */
	private static void addJMLAnnotation(SootMethod pureMethod) {
		StringBuilder sb = new StringBuilder();
		sb.append("\t/*@ \n");
		sb.append("\t  @ ensures true;\n");
		sb.append("\t  @ pure\n");
		sb.append("\t  @*/\n");
		String value = sb.toString();
		GenJavaJMLForPureMethodTag tag = new GenJavaJMLForPureMethodTag(value);
		pureMethod.addTag(tag);
	}

	/**
	 * Builds a body that only returns a default: 0 for boolean and integer types (booleans are
	 * ints in bytecode), 0 for long, float and double, null for references, plain return for void.
	 * A type matching none leaves the body empty. The Jimple body is then converted to Grimp and
	 * finally to Dava.
	 */
	private static Body createDavaBody(SootMethod method) {
		JimpleBody body = Jimple.v().newBody(method);
		Unit o = null;
		if (method.getReturnType() instanceof BooleanType) {
			o = Jimple.v().newReturnStmt(IntConstant.v(0));
		} else if (method.getReturnType() instanceof IntegerType) {
			o = Jimple.v().newReturnStmt(IntConstant.v(0));
		} else if (method.getReturnType() instanceof LongType) {
			o = Jimple.v().newReturnStmt(LongConstant.v(0));
		} else if (method.getReturnType() instanceof FloatType) {
			o = Jimple.v().newReturnStmt(FloatConstant.v(0));
		} else if (method.getReturnType() instanceof DoubleType) {
			o = Jimple.v().newReturnStmt(DoubleConstant.v(0));
		} else if (method.getReturnType() instanceof RefLikeType) {
			o = Jimple.v().newReturnStmt(NullConstant.v());
		} else if (method.getReturnType() instanceof VoidType) {
			o = Jimple.v().newReturnVoidStmt();
		}
		if (o != null) {
			body.getUnits().add(o);
		}
		GrimpBody gBody = Grimp.v().newBody(body, "gb");
		DavaBody davaBody = Dava.v().newBody(gBody);
		return davaBody;
	}

	/**
	 * The return type follows the statement: boolean for an if, the left operand's type for an
	 * assignment, the returned value's type for a return. A goto or any other statement yields
	 * void, and the others are printed. Example: an assignment to an int local yields int
	 * abstraction_n().
	 */
	private static SootMethod createPureMethod(Unit u, SootClass owner) {
		Type returnType = VoidType.v();
		if (u instanceof JIfStmt) {
			returnType = BooleanType.v();
		} else if (u instanceof JAssignStmt) {
			JAssignStmt real = (JAssignStmt) u;
			returnType = real.getLeftOp().getType();
		} else if (u instanceof JReturnStmt) {
			JReturnStmt real = (JReturnStmt) u;
			returnType = real.getOp().getType();
		} else if (u instanceof JGotoStmt) {
			// ignore, do nothing
		} else {
			System.out.println(u);
		}
		SootMethod puremethod = new SootMethod(
				"abstraction_" + (++pureIndex), Collections.EMPTY_LIST,
				returnType, Modifier.PRIVATE);
		// The method is added to the class before its body is set, so the body is built for a
		// method that already has a declaring class.
		owner.addMethod(puremethod);
		Body body = createDavaBody(puremethod);
		puremethod.setActiveBody(body);

		return puremethod;
	}

	/**
	 * Rewrites the statement in place so its value comes from a virtual call on the given local to
	 * the generated method. A goto is left untouched and other statement kinds are only printed.
	 */
	private static void replaceStmtWithPureMethod(SootMethod toCall, Unit u,
			Local local) {
		if (u instanceof JIfStmt) {
			JIfStmt real = (JIfStmt) u;
			Value condition = Jimple.v().newVirtualInvokeExpr(local,
					toCall.makeRef(), Collections.EMPTY_LIST);
			// The generated boolean method returns an int at bytecode level, so comparing with 0
			// turns the call back into a branch condition: if (a > b) becomes if
			// (this.abstraction_1() != 0).
			real.setCondition(Grimp.v().newNeExpr(condition, IntConstant.v(0)));
		} else if (u instanceof JAssignStmt) {
			JAssignStmt real = (JAssignStmt) u;
			Value condition = Jimple.v().newVirtualInvokeExpr(local,
					toCall.makeRef(), Collections.EMPTY_LIST);
			real.setRightOp(condition);
		} else if (u instanceof JReturnStmt) {
			JReturnStmt real = (JReturnStmt) u;
			Value condition = Jimple.v().newVirtualInvokeExpr(local,
					toCall.makeRef(), Collections.EMPTY_LIST);
			real.setOp(condition);
		} else if (u instanceof JGotoStmt) {
			// ignore, do nothing
		} else {
			System.out.println(u);
		}
	}

	/**
	 * Each case hook below follows the same pattern: check the node itself via defaultCase, then
	 * let the superclass continue the traversal.
	 */
	@Override
	public void caseASTDoWhileNode(ASTDoWhileNode node) {
		defaultCase(node);
		super.caseASTDoWhileNode(node);
	};

	@Override
	public void caseASTForLoopNode(ASTForLoopNode node) {
		defaultCase(node);
		super.caseASTForLoopNode(node);
	};

	@Override
	public void caseASTIfElseNode(ASTIfElseNode node) {
		defaultCase(node);
		super.caseASTIfElseNode(node);
	};

	@Override
	public void caseASTIfNode(ASTIfNode node) {
		defaultCase(node);
		super.caseASTIfNode(node);
	};

	@Override
	public void caseASTStatementSequenceNode(ASTStatementSequenceNode node) {
		defaultCase(node);
		super.caseASTStatementSequenceNode(node);
	};

	@Override
	public void caseASTWhileNode(ASTWhileNode node) {
		defaultCase(node);
		super.caseASTWhileNode(node);
	};

	@Override
	public void caseDefinitionStmt(DefinitionStmt s) {
		defaultCase(s);
		super.caseDefinitionStmt(s);
	};

	@Override
	public void caseDVariableDeclarationStmt(DVariableDeclarationStmt s) {
		defaultCase(s);
		super.caseDVariableDeclarationStmt(s);
	};

	@Override
	public void caseInvokeStmt(InvokeStmt s) {
		defaultCase(s);
		super.caseInvokeStmt(s);
	};

	@Override
	public void caseReturnStmt(ReturnStmt s) {
		defaultCase(s);
		super.caseReturnStmt(s);
	};

	@Override
	public void caseStmt(Stmt s) {
		defaultCase(s);
		super.caseStmt(s);
	};

	@Override
	public void defaultCase(Object o) {
		// Anything that is not a Stmt, or has no line number tag, is left alone.
		if (o instanceof Stmt) {
			Stmt s = (Stmt) o;
			if (s.hasTag("LineNumberTag")) {
				LineNumberTag tag = (LineNumberTag) s.getTag("LineNumberTag");
				if (otherlines.contains(tag.getLineNumber())) {
					// Order matters: the method must exist in the class, annotated and recorded,
					// before the statement is rewritten to reference it; the owner method's this
					// local is the call receiver.
					SootMethod pureMethod = createPureMethod(s, ownerMethod.getDeclaringClass());
					addJMLAnnotation(pureMethod);
					pureMethods.add(pureMethod);
					replaceStmtWithPureMethod(pureMethod, s, ownerMethod
							.getActiveBody().getThisLocal());
				}
			}
		}
	}

}
