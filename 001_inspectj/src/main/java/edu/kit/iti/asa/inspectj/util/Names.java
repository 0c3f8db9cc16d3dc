package edu.kit.iti.asa.inspectj.util;

import soot.Local;

// names that InspectJ builds from types and locals
public class Names {

	/**
	 * The name of a type in sorts, constants and lookup keys: boolean is
	 * "Bool", an array type is its element name with one "&" per dimension,
	 * any other type its toString(). Same result for a Soot Type, a JML CType
	 * and a name already built by this method.
	 * 
	 * @param type a soot.Type, an org.multijava.mjc.CType or a type name
	 */
	public static String typeName(Object type) {
		// For example "int[][]" gives "int&&" and "boolean[]" gives "Bool&", while a name like
		// "booleanX" stays as it is.
		return type.toString().replace("[]", "&").replaceAll("^boolean(?=&*$)", "Bool");
	}

	/**
	 * The SSA suffix of a local named "%s_%d" by UniqueNameTransformer, -1 if
	 * its name has none.
	 */
	public static int suffixOf(Local l) {
		// Without '_', lastIndexOf gives -1 and the whole name is tested: "r0_3" gives 3, "r0"
		// gives -1.
		String suffix = l.getName().substring(l.getName().lastIndexOf('_') + 1);
		return suffix.matches("\\d+") ? Integer.parseInt(suffix) : -1;
	}
}
