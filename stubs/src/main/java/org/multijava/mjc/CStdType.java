// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** The predefined types. */
public class CStdType {
    public static final CType Void = new CType("void", 1);
    public static final CNumericType Byte = new CNumericType("byte", 2);
    public static final CNumericType Short = new CNumericType("short", 3);
    public static final CNumericType Char = new CNumericType("char", 4);
    public static final CNumericType Integer = new CNumericType("int", 5);
    public static final CNumericType Long = new CNumericType("long", 6);
    public static final CNumericType Float = new CNumericType("float", 7);
    public static final CNumericType Double = new CNumericType("double", 8);
    public static final CBooleanType Boolean = new CBooleanType();
    public static final CType Null = new CType("null", 13);
    public static final CClassType String = new CClassType("java.lang.String");
}
