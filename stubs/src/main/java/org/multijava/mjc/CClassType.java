// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** A reference type; toString() is the dotted qualified name. */
public class CClassType extends CType {
    public CClassType(String qualifiedName) {
        super(qualifiedName, 9);
    }

    protected CClassType(String name, int typeID) {
        super(name, typeID);
    }

    @Override
    public boolean isClassType() {
        return true;
    }
}
