// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** A parameter type. */
public class CSpecializedType {
    private final CType staticType;

    public CSpecializedType(CType staticType) {
        this.staticType = staticType;
    }

    public CType staticType() {
        return staticType;
    }
}
