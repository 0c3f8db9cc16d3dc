/*
 * Represents a null constant that carries its own Soot type, so nulls of different types stay
 * distinct. Equality and hashing depend only on that type, and both print forms render the type
 * name followed by "!!null".
 */
package edu.kit.iti.asa.inspectj.linearization;

import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureTraverseSwitch;
import edu.kit.iti.asa.inspectj.util.Names;

import soot.Type;
import soot.UnitPrinter;
import soot.jimple.Constant;
import soot.util.Switch;

public class InspectJNullConstant extends Constant {
	
	private static final long serialVersionUID = 1L;
	private final Type type;

	public InspectJNullConstant(final Type type) {
		super();
		this.type = type;
	}

	@Override
	public void apply(final Switch sw) {
		final JimplePureTraverseSwitch jtsw = (JimplePureTraverseSwitch) sw;
		jtsw.caseInspectJNullConstant(this);
	}

	/**
	 * Two instances are equal when their classes are identical and their types are equal or both
	 * null, so a subclass instance never equals this one.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		final InspectJNullConstant other = (InspectJNullConstant) obj;
		if (this.type == null) {
			if (other.type != null) {
				return false;
			}
		} else if (!this.type.equals(other.type)) {
			return false;
		}
		return true;
	}

	@Override
	public Type getType() {
		return this.type;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ (this.type == null ? 0 : this.type.hashCode());
		return result;
	}

	@Override
	public String toString() {
		// For example, a type that Names.typeName renders as T prints as T!!null.
		return String.format("%s!!null", Names.typeName(this.type));
	}

	@Override
	public void toString(final UnitPrinter up) {
		up.literal(String.format("%s!!null", Names.typeName(this.type)));
	}

}
