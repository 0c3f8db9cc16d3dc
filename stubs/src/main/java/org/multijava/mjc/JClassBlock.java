// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

/** Only a visit-method parameter type in InspectJ. */
public class JClassBlock {
}
