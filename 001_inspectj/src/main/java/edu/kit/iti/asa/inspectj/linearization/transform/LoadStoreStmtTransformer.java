/*
 * Replaces each instance field read and write in a Soot body with a field load or field store on a
 * single local per field name, typed InstanceFieldType. The local is created on first use and
 * reused for every later access in the body. Each replacement takes over the tags of the statement
 * it replaces.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldStoreStmt;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.SootField;
import soot.Unit;
import soot.jimple.AssignStmt;
import soot.jimple.InstanceFieldRef;
import soot.jimple.Jimple;

/**
 * Turns the instance field accesses <code>x = o.f</code> and
 * <code>o.f = y</code> into {@link FieldLoadStmt}s and {@link FieldStoreStmt}s
 * on one local per field, named like the field (<code>pkg.C.f</code>, as
 * {@link QualifyNameTransformer} names it) and typed {@link InstanceFieldType}.
 */
public class LoadStoreStmtTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(final Body b, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		// Seeds the map with existing InstanceFieldType locals, including length tables made by
		// ArrayTransformer, so no duplicate local with the same name is added.
		Map<String, Local> fields = new HashMap<String, Local>();
		for (Local l : b.getLocals()) {
			if (l.getType() instanceof InstanceFieldType)
				fields.put(l.getName(), l);
		}
		// The snapshot lets swapWith change the chain while it is being iterated.
		for (Iterator<Unit> it = b.getUnits().snapshotIterator(); it.hasNext();) {
			Unit u = it.next();
			if (!(u instanceof AssignStmt))
				continue;
			AssignStmt stmt = (AssignStmt) u;
			AssignStmt replacement = null;
			if (stmt.getRightOp() instanceof InstanceFieldRef) {
				InstanceFieldRef ref = (InstanceFieldRef) stmt.getRightOp();
				replacement = new FieldLoadStmt(stmt.getLeftOp(), fieldLocal(b, fields, ref.getField()), ref.getBase());
			} else if (stmt.getLeftOp() instanceof InstanceFieldRef) {
				InstanceFieldRef ref = (InstanceFieldRef) stmt.getLeftOp();
				Local field = fieldLocal(b, fields, ref.getField());
				// The field local is passed twice, once as the table being read and once as the
				// table being written.
				replacement = new FieldStoreStmt(field, field, ref.getBase(), stmt.getRightOp());
			}
			if (replacement != null) {
				replacement.addAllTagsOf(stmt);
				b.getUnits().swapWith(stmt, replacement);
			}
		}
	}

	/**
	 * Looks up the local by the field's simple name, creating it with the declaring class as
	 * container and the field's type as value.
	 */
	private Local fieldLocal(Body b, Map<String, Local> fields, SootField field) {
		String name = field.getName();
		if (!fields.containsKey(name)) {
			Local l = Jimple.v().newLocal(name,
					new InstanceFieldType(name, field.getDeclaringClass().getType(), field.getType()));
			b.getLocals().add(l);
			fields.put(name, l);
		}
		return fields.get(name);
	}
}
