/*
 * Describes the sort of an array type's value table, a function from an array and an int index to
 * an element; it reports the array type as its container and keeps the name it was given for
 * printing and lookup.
 */
package edu.kit.iti.asa.inspectj.linearization;

import soot.ArrayType;
import soot.IntType;
import soot.RefLikeType;
import soot.Type;

/**
 * Type of the value table of an array type: (array, index) -> element.
 */
public class ValueTableType extends FunctionType {
	
	private static final long serialVersionUID = 1L;
	private final String name;
	private final ArrayType containerType;
	private final Type elementType;

	public ValueTableType(final String name, final ArrayType containerType,
			final Type elementType) {
		super();
		this.name = name;
		this.containerType = containerType;
		this.elementType = elementType;
	}

	@Override
	public RefLikeType getContainerType() {
		return this.containerType;
	}

	public Type getFieldType() {
		return this.elementType;
	}

	public Type getIndexType() {
		// The index sort is fixed to int, whatever the array type.
		return IntType.v();
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String toString() {
		return "ValueTable(" + this.name + ")";
	}

}
