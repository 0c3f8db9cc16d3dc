// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import java.lang.reflect.Modifier;

/** A method or constructor (named <init>); modifiers keep their JVM bit values. */
public class CMethod {
    private final CClass owner;
    private final String ident;
    private final long modifiers;
    private final CType returnType;
    private final CType[] parameterTypes;

    public CMethod(CClass owner, String ident, long modifiers, CType returnType, CType[] parameterTypes) {
        this.owner = owner;
        this.ident = ident;
        this.modifiers = modifiers;
        this.returnType = returnType;
        this.parameterTypes = parameterTypes;
    }

    public CClass owner() {
        return owner;
    }

    public String ident() {
        return ident;
    }

    public String getIdent() {
        return ident;
    }

    public long modifiers() {
        return modifiers;
    }

    public boolean isStatic() {
        return (modifiers & Modifier.STATIC) != 0;
    }

    public CType returnType() {
        return returnType;
    }

    public CType receiverType() {
        return owner.getType();
    }

    public CSpecializedType[] parameters() {
        CSpecializedType[] result = new CSpecializedType[parameterTypes.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = new CSpecializedType(parameterTypes[i]);
        }
        return result;
    }

    @Override
    public String toString() {
        return owner + "." + ident;
    }
}
