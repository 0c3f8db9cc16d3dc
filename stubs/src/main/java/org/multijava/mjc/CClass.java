// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** A class; toString() is its dotted qualified name. */
public class CClass {
    private final String qualifiedName;
    private final CClassType type;

    public CClass(String qualifiedName) {
        this.qualifiedName = qualifiedName;
        this.type = new CClassType(qualifiedName);
    }

    public CClassType getType() {
        return type;
    }

    @Override
    public String toString() {
        return qualifiedName;
    }
}
