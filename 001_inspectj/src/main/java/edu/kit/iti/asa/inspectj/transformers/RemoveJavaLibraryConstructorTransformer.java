package edu.kit.iti.asa.inspectj.transformers;

import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.SootMethodRef;
import soot.Unit;
import soot.jimple.InvokeStmt;

/**
 * Deletes the calls of constructors of Java library classes (e.g.
 * <code>specialinvoke r0.&lt;java.lang.Object: void &lt;init&gt;()&gt;()</code>),
 * which the inliners cannot inline.
 */
public class RemoveJavaLibraryConstructorTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(Body b, String phaseName, Map options) {
		// snapshotIterator walks a copy of the unit chain, so removing units inside the loop does
		// not disturb the iteration.
		Iterator<Unit> it = b.getUnits().snapshotIterator();
		while(it.hasNext()) {
			Unit unit = it.next();
			if(unit instanceof InvokeStmt) {
				SootMethodRef ref = ((InvokeStmt) unit).getInvokeExpr().getMethodRef();
				// Only library constructors are removed; constructor calls of application classes
				// stay for the inliners.
				if(ref.getName().equals("<init>") && ref.getDeclaringClass().isJavaLibraryClass()) {
					b.getUnits().remove(unit);
				}
			}
		}
	}
}
