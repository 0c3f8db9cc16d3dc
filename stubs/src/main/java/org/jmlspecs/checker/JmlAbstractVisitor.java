// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

/** Base of the JML visitors. */
public abstract class JmlAbstractVisitor implements JmlVisitor {
}
