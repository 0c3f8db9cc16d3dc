// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

/** Only a visit-method parameter type in InspectJ. */
public class JmlInformalExpression {
}
