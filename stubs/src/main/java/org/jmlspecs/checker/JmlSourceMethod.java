// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.CClass;
import org.multijava.mjc.CMethod;
import org.multijava.mjc.CType;
import org.multijava.mjc.JBlock;

/** A method or constructor read from a source file, with its parameters, body and specification. */
public class JmlSourceMethod extends CMethod {
    private final JmlFormalParameter[] parameters;
    final JmlMethodDeclaration ast;
    JBlock body;

    JmlSourceMethod(CClass owner, String ident, long modifiers, CType returnType, JmlFormalParameter[] parameters,
            JmlMethodDeclaration ast) {
        super(owner, ident, modifiers, returnType, types(parameters));
        this.parameters = parameters;
        this.ast = ast;
    }

    private static CType[] types(JmlFormalParameter[] parameters) {
        CType[] types = new CType[parameters.length];
        for (int i = 0; i < types.length; i++) {
            types[i] = parameters[i].getType();
        }
        return types;
    }

    public JmlMethodDeclaration getAST() {
        return ast;
    }

    /** The body, or null for abstract and native methods. */
    public JBlock body() {
        return body;
    }

    public JmlFormalParameter[] getASTparameters() {
        return parameters;
    }

    /** The specification written at this method, or null. */
    public JmlSpecification getSpecification() {
        return ast.specification;
    }
}
