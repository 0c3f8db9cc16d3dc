/*
 * Soot type that wraps a base type, prints as that base type's name and is visited through
 * JimpleBaseTypeSwitch.
 */
package edu.kit.iti.asa.inspectj.linearization;

import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleBaseTypeSwitch;
import edu.kit.iti.asa.inspectj.util.Names;

import soot.Type;
import soot.util.Switch;

public class NaturalType extends Type {
	
	private static final long serialVersionUID = 1L;
	private final Type baseType;

	public NaturalType(final Type baseType) {
		super();
		this.baseType = baseType;
	}

	@Override
	public void apply(final Switch sw) {
		((JimpleBaseTypeSwitch) sw).caseNaturalType(this);
	}

	public Type getBaseType() {
		return this.baseType;
	}

	/**
	 * Appends "!!allocIndex" to the base type name, so a base type rendered as T gives
	 * T!!allocIndex.
	 */
	public String makeName() {
		return String.format("%s!!allocIndex", Names.typeName(this.baseType));
	}

	@Override
	public String toString() {
		return Names.typeName(this.baseType);
	}

}
