/*
 * Abstract Soot type for function-like entities that have a name and a containing reference type.
 */
package edu.kit.iti.asa.inspectj.linearization;

import soot.RefLikeType;
import soot.Type;

public abstract class FunctionType extends Type {
	
	private static final long serialVersionUID = 1L;

	public abstract String getName();

	public abstract RefLikeType getContainerType();

	public abstract String toString();

}
