// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** byte, short, char, int, long, float, double. */
public class CNumericType extends CType {
    CNumericType(String name, int typeID) {
        super(name, typeID);
    }
}
