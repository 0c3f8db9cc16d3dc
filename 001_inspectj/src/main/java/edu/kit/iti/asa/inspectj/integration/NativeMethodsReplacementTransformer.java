package edu.kit.iti.asa.inspectj.integration;

import java.util.HashSet;
import java.util.Set;

import soot.Body;
import soot.Local;
import soot.Modifier;
import soot.SootMethod;
import soot.Unit;
import soot.VoidType;
import soot.jimple.Jimple;
import soot.jimple.JimpleBody;
import soot.jimple.Stmt;

/**
 * Gives the native methods called by the referred methods a body: the
 * identity statements and the return of an unassigned (so unconstrained)
 * local. They join the referred methods, so that their specifications are
 * attached and the inliners can handle their call sites.
 */
public class NativeMethodsReplacementTransformer {

	public void run(Set<SootMethod> referedMethods) {
		Set<SootMethod> natives = new HashSet<SootMethod>();
		for (SootMethod sm : referedMethods) {
			// A body is built on demand for a method that has none loaded yet.
			Body body = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();
			for (Unit u : body.getUnits()) {
				Stmt stmt = (Stmt) u;
				// Java library natives are skipped, so SiteInliner leaves their calls in place.
				if (stmt.containsInvokeExpr() && stmt.getInvokeExpr().getMethod().isNative()
						&& !stmt.getInvokeExpr().getMethod().isJavaLibraryMethod())
					natives.add(stmt.getInvokeExpr().getMethod());
			}
		}
		// Natives are collected first and changed afterwards, because adding to referedMethods
		// inside the first loop would modify the set being iterated.
		for (SootMethod sm : natives) {
			// Clearing NATIVE makes the method concrete before it gets a body.
			sm.setModifiers(sm.getModifiers() & ~Modifier.NATIVE);
			sm.setActiveBody(makeBody(sm));
			referedMethods.add(sm);
		}
	}

	private Body makeBody(SootMethod sm) {
		JimpleBody body = Jimple.v().newBody(sm);
		if (!sm.isStatic()) {
			// Identity statements come first, this before the parameters, as Jimple bodies expect.
			Local self = Jimple.v().newLocal("this", sm.getDeclaringClass().getType());
			body.getLocals().add(self);
			body.getUnits().add(Jimple.v().newIdentityStmt(self,
					Jimple.v().newThisRef(sm.getDeclaringClass().getType())));
		}
		for (int i = 0; i < sm.getParameterCount(); i++) {
			// Parameter locals are named p0, p1, and so on, by index.
			Local p = Jimple.v().newLocal("p" + i, sm.getParameterType(i));
			body.getLocals().add(p);
			body.getUnits().add(Jimple.v().newIdentityStmt(p,
					Jimple.v().newParameterRef(sm.getParameterType(i), i)));
		}
		if (sm.getReturnType() instanceof VoidType) {
			body.getUnits().add(Jimple.v().newReturnVoidStmt());
		} else {
			Local result = Jimple.v().newLocal("$result", sm.getReturnType());
			body.getLocals().add(result);
			body.getUnits().add(Jimple.v().newReturnStmt(result));
		}
		return body;
	}
}
