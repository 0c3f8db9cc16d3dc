// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.multijava.mjc;

import org.multijava.util.compiler.TokenReference;

/** A method call; parsed calls have an explicit prefix and their resolved method. */
public class JMethodCallExpression extends JExpression {
    private final JExpression prefix;
    private final String ident;
    private final JExpression[] args;
    private CMethod method;

    /**
     * This stub ignores fromSuper, unlike MultiJava, whose JMethodCallExpression stores it.
     */
    public JMethodCallExpression(TokenReference where, JExpression prefix, String ident, JExpression[] args,
            boolean fromSuper) {
        super(where);
        this.prefix = prefix;
        this.ident = ident;
        this.args = args;
    }

    public JExpression prefix() {
        return prefix;
    }

    public String ident() {
        return ident;
    }

    public JExpression[] args() {
        return args;
    }

    public CMethod method() {
        return method;
    }

    public void setMethod(CMethod method) {
        this.method = method;
        setType(method.returnType());
    }

    public void accept(MjcVisitor p) {
        p.visitMethodCallExpression(this);
    }
}
