// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

/** The checker's constants interface; InspectJ implements it without using any. */
public interface Constants {
}
