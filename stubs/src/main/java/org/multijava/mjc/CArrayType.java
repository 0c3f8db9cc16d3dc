// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** An array type; a reference type, so a CClassType. */
public class CArrayType extends CClassType {
    private final CType baseType;
    private final int dims;

    public CArrayType(CType baseType, int dims) {
        super(baseType + "&".repeat(dims), 10);
        this.baseType = baseType;
        this.dims = dims;
    }

    /** The element type after all dimensions. */
    public CType getBaseType() {
        return baseType;
    }

    /** The number of dimensions. */
    public int getSize() {
        return dims;
    }

    /** The type of a[i]. */
    public CType getElementType() {
        return dims == 1 ? baseType : new CArrayType(baseType, dims - 1);
    }
}
