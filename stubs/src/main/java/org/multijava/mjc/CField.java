// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import java.lang.reflect.Modifier;

/** A field; its Java name is pkg.Cls.field, the Soot field name after qualification. */
public class CField {
    private final CClass owner;
    private final String ident;
    private final CType type;
    private final long modifiers;

    public CField(CClass owner, String ident, CType type, long modifiers) {
        this.owner = owner;
        this.ident = ident;
        this.type = type;
        this.modifiers = modifiers;
    }

    public CField getField() {
        return this;
    }

    public String getJavaName() {
        return owner + "." + ident;
    }

    public CType getType() {
        return type;
    }

    public CClass owner() {
        return owner;
    }

    public String getIdent() {
        return ident;
    }

    public boolean isStatic() {
        return (modifiers & Modifier.STATIC) != 0;
    }
}
