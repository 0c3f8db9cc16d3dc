// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

/** The options of the JML checker that InspectJ sets. */
public class JmlOptions {
    boolean quiet;
    boolean keepGoing;
    String sourcepath;
    boolean defaultNonNull;
    boolean purity;

    public JmlOptions() {
    }

    public JmlOptions(String name) {
    }

    public void set_Quiet(boolean quiet) {
        this.quiet = quiet;
    }

    /** Go on with the next file after an error (printed) instead of throwing it. */
    public void set_keepGoing(boolean keepGoing) {
        this.keepGoing = keepGoing;
    }

    public void set_sourcepath(String sourcepath) {
        this.sourcepath = sourcepath;
    }

    /** Reference declarations not marked nullable are non-null. */
    public void set_defaultNonNull(boolean defaultNonNull) {
        this.defaultNonNull = defaultNonNull;
    }

    public void set_purity(boolean purity) {
        this.purity = purity;
    }
}
