// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import org.multijava.mjc.JVariableDefinition;
import org.multijava.mjc.MjcVisitor;
import org.multijava.util.compiler.TokenReference;

public class JmlSpecQuantifiedExpression extends JmlExpression {
    private final int oper;
    private final JVariableDefinition[] quantifiedVarDecls;
    private final JmlPredicate predicate;
    private final JmlSpecExpression specExpression;

    public JmlSpecQuantifiedExpression(TokenReference where, int oper, JVariableDefinition[] quantifiedVarDecls, JmlPredicate predicate, JmlSpecExpression specExpression) {
        super(where);
        this.oper = oper;
        this.quantifiedVarDecls = quantifiedVarDecls;
        this.predicate = predicate;
        this.specExpression = specExpression;
    }

    public int oper() {
        return oper;
    }

    public JVariableDefinition[] quantifiedVarDecls() {
        return quantifiedVarDecls;
    }

    public JmlPredicate predicate() {
        return predicate;
    }

    public JmlSpecExpression specExpression() {
        return specExpression;
    }

    public boolean hasPredicate() {
        return predicate != null;
    }

    public void accept(MjcVisitor p) {
        ((JmlVisitor) p).visitJmlSpecQuantifiedExpression(this);
    }
}
