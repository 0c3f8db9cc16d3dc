/*
 * Walks a JML and mjc expression and statement tree depth-first, calling accept(this) on each
 * child so the child can call back into this visitor, and does nothing else. Leaves such as
 * boolean, null and int literals, names and this route to defaultCase, which is empty here, while
 * type names return directly. A subclass gains behaviour by overriding single visit methods or
 * defaultCase and keeps the recursion for everything else. Child order is fixed and in several
 * places not source order: binary operands are visited right before left, and conditionals visit
 * both branches before the condition.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor.jml;

import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;

import org.jmlspecs.checker.JmlForAllVarDecl;
import org.jmlspecs.checker.JmlFormalParameter;
import org.jmlspecs.checker.JmlFreshExpression;
import org.jmlspecs.checker.JmlOldExpression;
import org.jmlspecs.checker.JmlPredicate;
import org.jmlspecs.checker.JmlRelationalExpression;
import org.jmlspecs.checker.JmlSpecExpression;
import org.jmlspecs.checker.JmlSpecQuantifiedExpression;
import org.jmlspecs.checker.JmlVariableDefinition;
import org.multijava.mjc.JAddExpression;
import org.multijava.mjc.JArrayAccessExpression;
import org.multijava.mjc.JArrayDimsAndInits;
import org.multijava.mjc.JArrayInitializer;
import org.multijava.mjc.JArrayLengthExpression;
import org.multijava.mjc.JAssertStatement;
import org.multijava.mjc.JAssignmentExpression;
import org.multijava.mjc.JBinaryExpression;
import org.multijava.mjc.JBitwiseExpression;
import org.multijava.mjc.JBlock;
import org.multijava.mjc.JBooleanLiteral;
import org.multijava.mjc.JCastExpression;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JCompoundAssignmentExpression;
import org.multijava.mjc.JCompoundStatement;
import org.multijava.mjc.JConditionalAndExpression;
import org.multijava.mjc.JConditionalExpression;
import org.multijava.mjc.JConditionalOrExpression;
import org.multijava.mjc.JConstructorBlock;
import org.multijava.mjc.JDivideExpression;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JNameExpression;
import org.multijava.mjc.JParenthesedExpression;
import org.multijava.mjc.JRelationalExpression;
import org.multijava.mjc.JReturnStatement;
import org.multijava.mjc.JShiftExpression;
import org.multijava.mjc.JStatement;
import org.multijava.mjc.JSwitchGroup;
import org.multijava.mjc.JSwitchLabel;
import org.multijava.mjc.JSwitchStatement;
import org.multijava.mjc.JThisExpression;
import org.multijava.mjc.JTypeDeclarationStatement;
import org.multijava.mjc.JTypeNameExpression;
import org.multijava.mjc.JUnaryExpression;
import org.multijava.mjc.JUnaryPromote;
import org.multijava.mjc.JVariableDeclarationStatement;
import org.multijava.mjc.JVariableDefinition;
import org.multijava.mjc.JWhileStatement;

/**
 * A visitor traversing the AST of JML expressions
 *
 * This class is meant to be extended and enhanced with a more specific functionality.
 *
 */
public class JmlPureTraverseVisitor extends JmlBaseVisitor {
    /**
     * Empty, so the leaves that call it are skipped; it receives no node, so an override can only
     * count or flag leaves, not tell which one was met.
     */
    @Override
    public void defaultCase() {
        return;
    }

    /**
     * Addition goes through visitBinaryExpression like most binary operators here, so one override
     * of that method changes the walk for all of them.
     */
    @Override
    public void visitAddExpression(JAddExpression addExpression) {
        visitBinaryExpression(addExpression, null);
    }

    @Override
    public void visitArrayAccessExpression(JArrayAccessExpression arrayAccessExpression) {
        // The accessor subtree is visited before the prefix subtree, matching the right-then-left
        // order used for binary expressions.
        arrayAccessExpression.accessor().accept(this);
        arrayAccessExpression.prefix().accept(this);
    }

    @Override
    public void visitArrayDimsAndInit(JArrayDimsAndInits arrayDimsAndInits) {
        // Every dimension expression is visited before the optional initializer.
        for (JExpression expr : arrayDimsAndInits.dims()) {
            expr.accept(this);
        }
        // dimensions without an initializer list have no init()
        if (arrayDimsAndInits.init() != null) {
            arrayDimsAndInits.init().accept(this);
        }
    }

    @Override
    public void visitArrayInitializer(JArrayInitializer arrayInitializer) {
        // Elements are visited in index order.
        for (JExpression expr : arrayInitializer.elems()) {
            expr.accept(this);
        }
    }

    @Override
    public void visitArrayLengthExpression(JArrayLengthExpression arrayLengthExpression) {
        arrayLengthExpression.prefix().accept(this);
    }

    @Override
    public void visitAssertStatement(JAssertStatement assertStatement) {
        assertStatement.predicate().accept(this);
    }

    @Override
    public void visitAssignmentExpression(JAssignmentExpression assignmentExpression) {
        visitBinaryExpression(assignmentExpression, null);
    }

    /**
     * The string argument is ignored here, and every caller in this class passes null. Operands go
     * right first, then left, so for a - b a subclass sees b before a; anything collected in visit
     * order comes out reversed relative to the source.
     */
    @Override
    protected void visitBinaryExpression(JBinaryExpression binaryExpression, String string) {
        binaryExpression.right().accept(this);
        binaryExpression.left().accept(this);
    }

    @Override
    public void visitBitwiseExpression(JBitwiseExpression bitwiseExpression) {
        visitBinaryExpression(bitwiseExpression, null);
    }

    @Override
    public void visitBlockStatement(JBlock jBlock) {
        for (JStatement stmt : jBlock.body()) {
            stmt.accept(this);
        }
    }

    /**
     * Literals, names and this have no children walked here, so they only reach the hook.
     */
    @Override
    public void visitBooleanLiteral(JBooleanLiteral booleanLiteral) {
        defaultCase();
    }

    @Override
    public void visitCastExpression(JCastExpression castExpression) {
        castExpression.expr().accept(this);
    }

    @Override
    public void visitCompoundAssignmentExpression(
            JCompoundAssignmentExpression compoundAssignmentExpression) {
        visitBinaryExpression(compoundAssignmentExpression, null);
    }

    @Override
    public void visitCompoundStatement(JCompoundStatement compoundStatement) {
        for (JStatement stmt : compoundStatement.body()) {
            stmt.accept(this);
        }
    }

    /**
     * Walks a bare statement array in order, with the same effect as the JCompoundStatement
     * overload has on its body.
     */
    @Override
    public void visitCompoundStatement(JStatement[] jStatements) {
        for (JStatement stmt : jStatements) {
            stmt.accept(this);
        }
    }

    @Override
    public void visitConditionalAndExpression(JConditionalAndExpression conditionalAndExpression) {
        visitBinaryExpression(conditionalAndExpression, null);
    }

    @Override
    public void visitConditionalExpression(JConditionalExpression conditionalExpression) {
        // The condition is the last child seen, after both branches.
        conditionalExpression.right().accept(this);
        conditionalExpression.left().accept(this);
        conditionalExpression.cond().accept(this);
    }

    @Override
    public void visitConditionalOrExpression(JConditionalOrExpression conditionalOrExpression) {
        visitBinaryExpression(conditionalOrExpression, null);
    }

    @Override
    public void visitConstructorBlock(JConstructorBlock jConstructorBlock) {
        // blockCall() is visited before the body statements and is not null-checked, so it must be
        // present.
        jConstructorBlock.blockCall().accept(this);
        for (JStatement stmt : jConstructorBlock.body()) {
            stmt.accept(this);
        }
    }

    @Override
    public void visitDivideExpression(JDivideExpression divideExpression) {
        visitBinaryExpression(divideExpression, null);
    }

    @Override
    public void visitEqualityExpression(JEqualityExpression equalityExpression) {
        visitBinaryExpression(equalityExpression, null);
    }

    /**
     * Only the prefix is visited; the field itself reaches neither defaultCase nor any other
     * method.
     */
    @Override
    public void visitFieldExpression(JClassFieldExpression classFieldExpression) {
        classFieldExpression.prefix().accept(this);
    }

    @Override
    public void visitInspectJJmlNullLiteral(InspectJJmlNullLiteral jmlNullLiteral) {
        defaultCase();
    }

    /**
     * Receives a plain int rather than a node, and passes nothing on to defaultCase.
     */
    @Override
    protected void visitIntLiteral(int v) {
        defaultCase();
    }

    @Override
    public void visitJmlForAllVarDecl(JmlForAllVarDecl jmlForAllVarDecl) {
        // Only the quantified variable definitions are visited; both variable-definition visitors
        // here skip a definition without an initializer.
        for (JVariableDefinition v : jmlForAllVarDecl.quantifiedVarDecls()) {
            v.accept(this);
        }
    }

    @Override
    public void visitJmlFormalParameter(JmlFormalParameter formalParameter) {
        formalParameter.expr().accept(this);
    }

    @Override
    public void visitJmlFreshExpression(JmlFreshExpression freshExpression) {
        // Each spec expression in the list is visited in order.
        for (JmlSpecExpression expr : freshExpression.specExpressionList()) {
            expr.accept(this);
        }
    }

    @Override
    public void visitJmlOldExpression(JmlOldExpression jmlOldExpression) {
        jmlOldExpression.specExpression().accept(this);
    }

    @Override
    public void visitJmlPredicate(JmlPredicate jmlPredicate) {
        jmlPredicate.specExpression().accept(this);
    }

    @Override
    public void visitJmlRelationalExpression(JmlRelationalExpression jmlRelationalExpression) {
        visitBinaryExpression(jmlRelationalExpression, null);
    }

    @Override
    public void visitJmlSpecExpression(JmlSpecExpression specExpression) {
        // A spec expression may wrap no expression; then nothing is visited.
        if (specExpression.expression() != null) {
            specExpression.expression().accept(this);
        }
    }

    @Override
    public void visitJmlSpecQuantifiedExpression(JmlSpecQuantifiedExpression quantifiedExpression) {
        // Bound variables first, then the optional range predicate, then the body; the body is
        // visited without a null check, so it must be present even when the predicate is absent.
        for (JVariableDefinition v : quantifiedExpression.quantifiedVarDecls()) {
            v.accept(this);
        }
        if (quantifiedExpression.hasPredicate()) {
            quantifiedExpression.predicate().accept(this);
        }
        quantifiedExpression.specExpression().accept(this);
    }

    @Override
    public void visitJmlVariableDefinition(JmlVariableDefinition jmlVariableDefinition) {
        if (jmlVariableDefinition.expr() != null) {
            jmlVariableDefinition.expr().accept(this);
        }
    }

    @Override
    public void visitNameExpression(JNameExpression nameExpression) {
        defaultCase();
    }

    @Override
    public void visitParenthesedExpression(JParenthesedExpression parenthesedExpression) {
        // The inner expression from unParenthesize is visited in place of this node.
        parenthesedExpression.unParenthesize().accept(this);
    }

    @Override
    public void visitRelationalExpression(JRelationalExpression relationalExpression) {
        visitBinaryExpression(relationalExpression, null);
    }

    @Override
    public void visitReturnStatement(JReturnStatement returnStatement) {
        // a return without value has no expression
        if (returnStatement.expr() != null) {
            returnStatement.expr().accept(this);
        }
    }

    @Override
    public void visitShiftExpression(JShiftExpression shiftExpression) {
        // Shifts repeat the right-then-left order inline instead of calling visitBinaryExpression,
        // so an override of that method does not change how shifts are walked.
        shiftExpression.right().accept(this);
        shiftExpression.left().accept(this);
    }

    @Override
    public void visitSwitchGroup(JSwitchGroup jSwitchGroup) {
        // All labels of the group are visited before any of its statements.
        for (JSwitchLabel l : jSwitchGroup.labels()) {
            l.accept(this);
        }
        for (JStatement stmt : jSwitchGroup.getStatements()) {
            stmt.accept(this);
        }
    }

    @Override
    public void visitSwitchLabel(JSwitchLabel jSwitchLabel) {
        // the default label has no expression
        if (jSwitchLabel.expr() != null) {
            jSwitchLabel.expr().accept(this);
        }
    }

    @Override
    public void visitSwitchStatement(JSwitchStatement jSwitchStatement) {
        // The selector is visited before every group, and groups in order.
        jSwitchStatement.expr().accept(this);
        for (JSwitchGroup v : jSwitchStatement.groups()) {
            v.accept(this);
        }
    }

    @Override
    public void visitThisExpression(JThisExpression thisExpression) {
        defaultCase();
    }

    @Override
    public void visitTypeDeclarationStatement(JTypeDeclarationStatement decl) {
        // A local type declaration is walked through its declaration node's own accept.
        decl.decl().accept(this);
    }

    @Override
    public void visitTypeNameExpression(JTypeNameExpression typeNameExpression) {
        // Returns without calling defaultCase, so unlike the other leaves a type name is invisible
        // to an overridden defaultCase.
        return;
    }

    @Override
    public void visitUnaryExpression(JUnaryExpression unaryExpression) {
        unaryExpression.expr().accept(this);
    }

    @Override
    public void visitUnaryPromoteExpression(JUnaryPromote unaryPromote) {
        // Promotions are transparent: only the promoted operand is visited.
        unaryPromote.expr().accept(this);
    }

    @Override
    public void visitVariableDeclarationStatement(
            JVariableDeclarationStatement variableDeclarationStatement) {
        // Each declared variable is visited in declaration order, reaching its initializer if it
        // has one.
        for (JVariableDefinition v : variableDeclarationStatement.getVars()) {
            v.accept(this);
        }
    }

    @Override
    public void visitVariableDefinition(JVariableDefinition variableDefinition) {
        // a definition without initializer has no expression
        if (variableDefinition.expr() != null) {
            variableDefinition.expr().accept(this);
        }
    }

    @Override
    public void visitWhileStatement(JWhileStatement jWhileStatement) {
        // The condition is visited once, before the body; the loop is walked as a tree, not
        // repeated.
        jWhileStatement.cond().accept(this);
        jWhileStatement.body().accept(this);
    }
}
