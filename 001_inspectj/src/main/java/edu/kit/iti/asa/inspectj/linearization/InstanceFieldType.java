/*
 * A function type for one instance field, mapping a container reference type to the field's type.
 * SiteInliner builds one for each JML assignable field expression and names it by the field's Java
 * name, which becomes the name of the local.
 */
package edu.kit.iti.asa.inspectj.linearization;

import soot.RefLikeType;
import soot.Type;

/**
 * Type of a local standing for a whole field: container -> field value.
 */
public class InstanceFieldType extends FunctionType {
	
	private static final long serialVersionUID = 1L;
	private final String name;
	private final RefLikeType containerType;
	private final Type fieldType;

	public InstanceFieldType(final String name, final RefLikeType containerType,
			final Type fieldType) {
		super();
		this.name = name;
		this.containerType = containerType;
		this.fieldType = fieldType;
	}

	@Override
	public RefLikeType getContainerType() {
		return this.containerType;
	}

	public Type getFieldType() {
		return this.fieldType;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		// For a field named f this prints InstanceField(f).
		return "InstanceField(" + this.name + ")";
	}

}
