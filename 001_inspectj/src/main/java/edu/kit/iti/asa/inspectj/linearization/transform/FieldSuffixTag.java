/*
 * Records, for one statement, the SSA suffix of each name before it and the set of names it
 * updates. The suffixes after the statement are derived on demand from those two parts.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import soot.tagkit.Tag;

/**
 * The SSA suffixes of the locals before and after a statement.
 */
public class FieldSuffixTag implements Tag {

	private final Map<String, Integer> fieldsBefore;
	private final Set<String> updated;

	public FieldSuffixTag(Map<String, Integer> fieldsBefore, Set<String> updated) {
		// Both collections are copied, so later changes to the caller's map or set do not change
		// the tag.
		this.fieldsBefore = new HashMap<String, Integer>(fieldsBefore);
		this.updated = new HashSet<String>(updated);
	}

	@Override
	public String getName() {
		return "FieldSuffixTag";
	}

	@Override
	public byte[] getValue() {
		return getFieldsAfterStmt().toString().getBytes();
	}

	public Map<String, Integer> getFieldsBeforeStmt() {
		return new HashMap<String, Integer>(fieldsBefore);
	}

	public Map<String, Integer> getFieldsAfterStmt() {
		Map<String, Integer> after = new HashMap<String, Integer>(fieldsBefore);
		// updated names get the next suffix, as UniqueNameTransformer counts them
		for (String name : updated) {
			// With before {x=2} and updated {x, y}, after is {x=3, y=1}.
			after.put(name, fieldsBefore.containsKey(name) ? fieldsBefore.get(name) + 1 : 1);
		}
		return after;
	}

}
