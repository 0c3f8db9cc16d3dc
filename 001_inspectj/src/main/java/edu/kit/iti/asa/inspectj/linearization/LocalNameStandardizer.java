/*
 * Renames the locals of a method body to short names made of a type letter and a running counter,
 * such as r0, i1 or z0, in the order the body lists them. Locals of InstanceFieldType or
 * ValueTableType keep their names, and reference types and all other unmatched types get the r
 * prefix.
 */
package edu.kit.iti.asa.inspectj.linearization;

import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.BooleanType;
import soot.ByteType;
import soot.CharType;
import soot.DoubleType;
import soot.ErroneousType;
import soot.FloatType;
import soot.IntType;
import soot.Local;
import soot.LongType;
import soot.NullType;
import soot.ShortType;
import soot.StmtAddressType;
import soot.UnknownType;

public class LocalNameStandardizer extends BodyTransformer {

	@Override
	protected void internalTransform(final Body body, final String phaseName,
			final Map options) {
		int objectCount = 0;
		int intCount = 0;
		int longCount = 0;
		int floatCount = 0;
		int doubleCount = 0;
		int addressCount = 0;
		int errorCount = 0;
		int nullCount = 0;

		final Iterator localIt = body.getLocals().iterator();
		while (localIt.hasNext()) {
			final Local l = (Local) localIt.next();
			if ((l.getType() instanceof InstanceFieldType)
					|| (l.getType() instanceof ValueTableType)) {
				continue;
			}

			String prefix = "";

			// A leading $ is kept, but $-named and plain locals share the same counters, so a
			// plain object local that follows $r0 becomes r1.
			if (l.getName().startsWith("$")) {
				prefix = "$";
			}
			// Booleans draw from a counter that no other branch uses, while byte, short, char, int
			// and long all share one counter: a byte followed by an int become b0 and i1.
			if (l.getType().equals(BooleanType.v())) {
				l.setName(prefix + "z" + intCount++);
			}
			else if (l.getType().equals(ByteType.v())) {
				l.setName(prefix + "b" + longCount++);
			}
			else if (l.getType().equals(ShortType.v())) {
				l.setName(prefix + "s" + longCount++);
			}
			else if (l.getType().equals(CharType.v())) {
				l.setName(prefix + "c" + longCount++);
			}
			else if (l.getType().equals(IntType.v())) {
				l.setName(prefix + "i" + longCount++);
			}
			else if (l.getType().equals(LongType.v())) {
				l.setName(prefix + "l" + longCount++);
			}
			else if (l.getType().equals(DoubleType.v())) {
				l.setName(prefix + "d" + doubleCount++);
			}
			else if (l.getType().equals(FloatType.v())) {
				l.setName(prefix + "f" + floatCount++);
			}
			else if (l.getType().equals(StmtAddressType.v())) {
				l.setName(prefix + "a" + addressCount++);
			}
			else if (l.getType().equals(ErroneousType.v())
					|| l.getType().equals(UnknownType.v())) {
				l.setName(prefix + "e" + errorCount++);
			}
			else if (l.getType().equals(NullType.v())) {
				l.setName(prefix + "n" + nullCount++);
			}
			else {
				l.setName(prefix + "r" + objectCount++);
			}
		}
	}

}
