// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.CClass;
import org.multijava.mjc.CField;
import org.multijava.mjc.CType;

/** A field read from a source file. */
public class JmlSourceField extends CField {
    private final boolean nonNull;

    JmlSourceField(CClass owner, String ident, CType type, long modifiers, boolean nonNull) {
        super(owner, ident, type, modifiers);
        this.nonNull = nonNull;
    }

    /** True for non_null fields and, with defaultNonNull, for reference fields not marked nullable. */
    public boolean isDeclaredNonNull() {
        return nonNull;
    }
}
