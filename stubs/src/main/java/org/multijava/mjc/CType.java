// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/**
 * A type. toString() is the name the Soot side uses for the same type: int, Bool, pkg.Cls,
 * and arrays as element name plus one & per dimension (int&, pkg.Cls&&).
 */
public class CType {
    private final String name;
    private final int typeID;

    protected CType(String name, int typeID) {
        this.name = name;
        this.typeID = typeID;
    }

    public boolean isClassType() {
        return false;
    }

    public int getTypeID() {
        return typeID;
    }

    public String getIdent() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
