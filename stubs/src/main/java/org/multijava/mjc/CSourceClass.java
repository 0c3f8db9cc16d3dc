// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** A class read from a source file. */
public class CSourceClass extends CClass {
    public CSourceClass(String qualifiedName) {
        super(qualifiedName);
    }
}
