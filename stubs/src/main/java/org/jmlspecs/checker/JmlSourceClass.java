// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.multijava.mjc.CField;
import org.multijava.mjc.CMethod;
import org.multijava.mjc.CSourceClass;

/** A class or interface read from a source file, with its fields, methods and JML declaration. */
public class JmlSourceClass extends CSourceClass {
    final File file;
    final List<CField> fields = new ArrayList<>();
    final List<CMethod> methods = new ArrayList<>();
    final List<JmlSourceClass> supertypes = new ArrayList<>();
    JmlSourceClass superClass;
    JmlMemberDeclaration ast;

    JmlSourceClass(String qualifiedName, File file) {
        super(qualifiedName);
        this.file = file;
    }

    /** The dotted qualified name. */
    public String getJavaName() {
        return toString();
    }

    public JmlMemberDeclaration getAST() {
        return ast;
    }

    /** The fields declared in this class. */
    public List<CField> fields() {
        return fields;
    }

    /** Adds the methods of this class, then those of its parsed supertypes. */
    public void getAllMethods(ArrayList<CMethod> result) {
        result.addAll(methods);
        for (JmlSourceClass s : supertypes) {
            s.getAllMethods(result);
        }
    }
}
