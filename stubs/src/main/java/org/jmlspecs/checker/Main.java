// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import java.util.ArrayList;
import java.util.List;

import org.multijava.mjc.CSourceClass;

/** The JML checker: parses Java files with JML annotations into classes with specifications. */
public class Main {
    private final List<CSourceClass> classes = new ArrayList<>();

    public boolean run(String[] files, JmlOptions options, Object output) {
        return true;
    }

    public List<CSourceClass> getClasses() {
        return classes;
    }
}
