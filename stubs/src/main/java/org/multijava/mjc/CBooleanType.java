// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** boolean, named Bool as on the Soot side. */
public class CBooleanType extends CType {
    CBooleanType() {
        super("Bool", 11);
    }
}
