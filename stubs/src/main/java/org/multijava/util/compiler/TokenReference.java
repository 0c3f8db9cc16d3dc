// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.util.compiler;

import java.io.File;

/** Where a node comes from: the source file and its line. */
public class TokenReference {
    public static final TokenReference NO_REF = new TokenReference(new File("<no source>"), 0);

    private final File file;
    private final int line;

    public TokenReference(File file, int line) {
        this.file = file;
        this.line = line;
    }

    public File file() {
        return file;
    }

    public int line() {
        return line;
    }

    @Override
    public String toString() {
        return file.getPath() + ":" + line;
    }
}
