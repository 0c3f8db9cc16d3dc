/*
 * Rewrites each array read, array write, length read and array allocation in a Soot body into
 * InspectJ statements. Each array type gets two locals: a value table "T!!values" and a length
 * table "T!!lengths". Units are visited on a snapshot, so the swaps and inserts made on the way do
 * not disturb the loop. Replacement and inserted units take over the original's tags, so position
 * data stays attached. The helpers read the body and table map that internalTransform sets at its
 * start, so they only work during a transform call.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import edu.kit.iti.asa.inspectj.linearization.BooleanConstant;
import edu.kit.iti.asa.inspectj.linearization.InspectJNullConstant;
import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayInitStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldStoreStmt;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import soot.ArrayType;
import soot.Body;
import soot.BodyTransformer;
import soot.BooleanType;
import soot.IntType;
import soot.Local;
import soot.RefLikeType;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.jimple.ArrayRef;
import soot.jimple.AssignStmt;
import soot.jimple.IntConstant;
import soot.jimple.Jimple;
import soot.jimple.LengthExpr;
import soot.jimple.NewArrayExpr;

/**
 * Turns array accesses into statements on the value table
 * <code>T!!values</code> ({@link ValueTableType}: array, index &rarr;
 * element) and the length field <code>T!!lengths</code>
 * ({@link InstanceFieldType}: array &rarr; int) of the array type T:
 * <code>x = a[i]</code> becomes an {@link ArrayLoadStmt}, <code>a[i] = y</code>
 * an {@link ArrayStoreStmt}, <code>n = lengthof a</code> a
 * {@link FieldLoadStmt}; an allocation <code>a = newarray (E)[n]</code> is kept
 * and followed by a {@link FieldStoreStmt} of its length and an
 * {@link ArrayInitStmt} of its elements to the default value.
 */
public class ArrayTransformer extends BodyTransformer {

	/**
	 * Body being transformed, set at the start of each internalTransform and used by replace and
	 * add.
	 */
	private Body body;
	/**
	 * Table locals by name; cleared per body, so locals from one body are never reused in another.
	 */
	private final Map<String, Local> tables = new HashMap<String, Local>();

	@Override
	protected void internalTransform(final Body b, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		this.body = b;
		tables.clear();
		// Seeds the map with any "!!" locals already in the body, so a table created earlier is
		// reused instead of added a second time.
		for (Local l : b.getLocals()) {
			if (l.getName().contains("!!"))
				tables.put(l.getName(), l);
		}
		for (Iterator<Unit> it = b.getUnits().snapshotIterator(); it.hasNext();) {
			Unit u = it.next();
			if (!(u instanceof AssignStmt))
				continue;
			AssignStmt stmt = (AssignStmt) u;
			Value left = stmt.getLeftOp();
			Value right = stmt.getRightOp();
			if (right instanceof ArrayRef) {
				ArrayRef ref = (ArrayRef) right;
				// The base must have an ArrayType, or the cast throws ClassCastException.
				ArrayType t = (ArrayType) ref.getBase().getType();
				replace(stmt, new ArrayLoadStmt(left, values(t), ref.getBase(), ref.getIndex(), lengths(t)));
			} else if (left instanceof ArrayRef) {
				ArrayRef ref = (ArrayRef) left;
				ArrayType t = (ArrayType) ref.getBase().getType();
				replace(stmt, new ArrayStoreStmt(values(t), values(t), ref.getBase(), ref.getIndex(), lengths(t), right));
			} else if (right instanceof LengthExpr) {
				Value array = ((LengthExpr) right).getOp();
				replace(stmt, new FieldLoadStmt(left, lengths((ArrayType) array.getType()), array));
			} else if (right instanceof NewArrayExpr) {
				NewArrayExpr expr = (NewArrayExpr) right;
				ArrayType t = (ArrayType) expr.getType();
				Value size = expr.getSize();
				// For "a = newarray (int)[5]" the allocation stays, followed by a store of 5 into
				// int[]'s length table for a and an init of a's five elements to 0.
				Unit length = new FieldStoreStmt(lengths(t), lengths(t), left, size);
				Unit init = new ArrayInitStmt(values(t), values(t), defaultValue(t.getElementType()), left, size);
				length.addAllTagsOf(stmt);
				init.addAllTagsOf(stmt);
				// The length store is inserted ahead of the element init, and both come right
				// after the allocation, so a is already assigned when they run.
				b.getUnits().insertAfter(Arrays.asList(length, init), stmt);
			}
		}
	}

	private void replace(AssignStmt stmt, AssignStmt replacement) {
		replacement.addAllTagsOf(stmt);
		body.getUnits().swapWith(stmt, replacement);
	}

	/**
	 * Booleans default to false, references and arrays to null, and every other element type to
	 * the int constant 0.
	 */
	private Value defaultValue(Type element) {
		if (element instanceof BooleanType)
			return new BooleanConstant("false", BooleanType.v());
		if (element instanceof RefLikeType)
			return new InspectJNullConstant(element);
		return IntConstant.v(0);
	}

	/**
	 * Creates the value-table local on first use for this array type and returns the same local
	 * afterwards.
	 */
	private Local values(ArrayType t) {
		String name = Names.typeName(t) + "!!values";
		if (!tables.containsKey(name))
			add(Jimple.v().newLocal(name, new ValueTableType(name, t, t.getElementType())));
		return tables.get(name);
	}

	private Local lengths(ArrayType t) {
		String name = Names.typeName(t) + "!!lengths";
		if (!tables.containsKey(name))
			add(Jimple.v().newLocal(name, new InstanceFieldType(Names.typeName(t), t, IntType.v())));
		return tables.get(name);
	}

	/**
	 * Registers the local both in the body and in the map, so later lookups find it.
	 */
	private void add(Local l) {
		body.getLocals().add(l);
		tables.put(l.getName(), l);
	}
}
