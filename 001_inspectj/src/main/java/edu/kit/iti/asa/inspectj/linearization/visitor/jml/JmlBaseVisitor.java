/*
 * Supplies a visitor over MultiJava and JML syntax trees in which every visit method only calls
 * defaultCase, and defaultCase throws NotImplementedException. This covers plain Java nodes, JML
 * specification nodes and the project's own InspectJJmlNullLiteral. A subclass overrides the node
 * kinds it supports, so reaching any other kind stops the traversal with that exception rather
 * than skipping the node. No method here keeps state or walks into child nodes. Each override must
 * descend into the children it needs, and because every visit method returns void, it must carry
 * its results in the subclass's own fields.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor.jml;

import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;
import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;

import org.jmlspecs.checker.JmlAbruptSpecBody;
import org.jmlspecs.checker.JmlAbruptSpecCase;
import org.jmlspecs.checker.JmlAbstractVisitor;
import org.jmlspecs.checker.JmlAccessibleClause;
import org.jmlspecs.checker.JmlAssertStatement;
import org.jmlspecs.checker.JmlAssignableClause;
import org.jmlspecs.checker.JmlAssignmentStatement;
import org.jmlspecs.checker.JmlAssumeStatement;
import org.jmlspecs.checker.JmlAxiom;
import org.jmlspecs.checker.JmlBehaviorSpec;
import org.jmlspecs.checker.JmlBreaksClause;
import org.jmlspecs.checker.JmlCallableClause;
import org.jmlspecs.checker.JmlCapturesClause;
import org.jmlspecs.checker.JmlClassBlock;
import org.jmlspecs.checker.JmlClassDeclaration;
import org.jmlspecs.checker.JmlClassOrGFImport;
import org.jmlspecs.checker.JmlCodeContract;
import org.jmlspecs.checker.JmlCompilationUnit;
import org.jmlspecs.checker.JmlConstraint;
import org.jmlspecs.checker.JmlConstructorDeclaration;
import org.jmlspecs.checker.JmlConstructorName;
import org.jmlspecs.checker.JmlContinuesClause;
import org.jmlspecs.checker.JmlDebugStatement;
import org.jmlspecs.checker.JmlDeclaration;
import org.jmlspecs.checker.JmlDivergesClause;
import org.jmlspecs.checker.JmlDurationClause;
import org.jmlspecs.checker.JmlDurationExpression;
import org.jmlspecs.checker.JmlElemTypeExpression;
import org.jmlspecs.checker.JmlEnsuresClause;
import org.jmlspecs.checker.JmlExample;
import org.jmlspecs.checker.JmlExceptionalBehaviorSpec;
import org.jmlspecs.checker.JmlExceptionalExample;
import org.jmlspecs.checker.JmlExceptionalSpecBody;
import org.jmlspecs.checker.JmlExceptionalSpecCase;
import org.jmlspecs.checker.JmlExpression;
import org.jmlspecs.checker.JmlExtendingSpecification;
import org.jmlspecs.checker.JmlFieldDeclaration;
import org.jmlspecs.checker.JmlForAllVarDecl;
import org.jmlspecs.checker.JmlFormalParameter;
import org.jmlspecs.checker.JmlFreshExpression;
import org.jmlspecs.checker.JmlGeneralSpecCase;
import org.jmlspecs.checker.JmlGenericSpecBody;
import org.jmlspecs.checker.JmlGenericSpecCase;
import org.jmlspecs.checker.JmlGuardedStatement;
import org.jmlspecs.checker.JmlHenceByStatement;
import org.jmlspecs.checker.JmlInGroupClause;
import org.jmlspecs.checker.JmlInformalExpression;
import org.jmlspecs.checker.JmlInformalStoreRef;
import org.jmlspecs.checker.JmlInitiallyVarAssertion;
import org.jmlspecs.checker.JmlInterfaceDeclaration;
import org.jmlspecs.checker.JmlInvariant;
import org.jmlspecs.checker.JmlInvariantForExpression;
import org.jmlspecs.checker.JmlInvariantStatement;
import org.jmlspecs.checker.JmlIsInitializedExpression;
import org.jmlspecs.checker.JmlLabelExpression;
import org.jmlspecs.checker.JmlLetVarDecl;
import org.jmlspecs.checker.JmlLockSetExpression;
import org.jmlspecs.checker.JmlLoopInvariant;
import org.jmlspecs.checker.JmlLoopStatement;
import org.jmlspecs.checker.JmlMapsIntoClause;
import org.jmlspecs.checker.JmlMaxExpression;
import org.jmlspecs.checker.JmlMeasuredClause;
import org.jmlspecs.checker.JmlMethodDeclaration;
import org.jmlspecs.checker.JmlMethodName;
import org.jmlspecs.checker.JmlMethodNameList;
import org.jmlspecs.checker.JmlMethodSpecification;
import org.jmlspecs.checker.JmlModelProgram;
import org.jmlspecs.checker.JmlMonitorsForVarAssertion;
import org.jmlspecs.checker.JmlName;
import org.jmlspecs.checker.JmlNode;
import org.jmlspecs.checker.JmlNonNullElementsExpression;
import org.jmlspecs.checker.JmlNondetChoiceStatement;
import org.jmlspecs.checker.JmlNondetIfStatement;
import org.jmlspecs.checker.JmlNormalBehaviorSpec;
import org.jmlspecs.checker.JmlNormalExample;
import org.jmlspecs.checker.JmlNormalSpecBody;
import org.jmlspecs.checker.JmlNormalSpecCase;
import org.jmlspecs.checker.JmlNotAssignedExpression;
import org.jmlspecs.checker.JmlNotModifiedExpression;
import org.jmlspecs.checker.JmlOldExpression;
import org.jmlspecs.checker.JmlOnlyAccessedExpression;
import org.jmlspecs.checker.JmlOnlyAssignedExpression;
import org.jmlspecs.checker.JmlOnlyCalledExpression;
import org.jmlspecs.checker.JmlOnlyCapturedExpression;
import org.jmlspecs.checker.JmlPackageImport;
import org.jmlspecs.checker.JmlPreExpression;
import org.jmlspecs.checker.JmlPredicate;
import org.jmlspecs.checker.JmlPredicateKeyword;
import org.jmlspecs.checker.JmlReachExpression;
import org.jmlspecs.checker.JmlReadableIfVarAssertion;
import org.jmlspecs.checker.JmlRedundantSpec;
import org.jmlspecs.checker.JmlRefinePrefix;
import org.jmlspecs.checker.JmlRefiningStatement;
import org.jmlspecs.checker.JmlRelationalExpression;
import org.jmlspecs.checker.JmlRepresentsDecl;
import org.jmlspecs.checker.JmlRequiresClause;
import org.jmlspecs.checker.JmlResultExpression;
import org.jmlspecs.checker.JmlReturnsClause;
import org.jmlspecs.checker.JmlSetComprehension;
import org.jmlspecs.checker.JmlSetStatement;
import org.jmlspecs.checker.JmlSignalsClause;
import org.jmlspecs.checker.JmlSignalsOnlyClause;
import org.jmlspecs.checker.JmlSpaceExpression;
import org.jmlspecs.checker.JmlSpecBody;
import org.jmlspecs.checker.JmlSpecExpression;
import org.jmlspecs.checker.JmlSpecQuantifiedExpression;
import org.jmlspecs.checker.JmlSpecStatement;
import org.jmlspecs.checker.JmlSpecVarDecl;
import org.jmlspecs.checker.JmlSpecification;
import org.jmlspecs.checker.JmlStoreRef;
import org.jmlspecs.checker.JmlStoreRefExpression;
import org.jmlspecs.checker.JmlStoreRefKeyword;
import org.jmlspecs.checker.JmlTypeExpression;
import org.jmlspecs.checker.JmlTypeOfExpression;
import org.jmlspecs.checker.JmlUnreachableStatement;
import org.jmlspecs.checker.JmlVariableDefinition;
import org.jmlspecs.checker.JmlVariantFunction;
import org.jmlspecs.checker.JmlVisitor;
import org.jmlspecs.checker.JmlWhenClause;
import org.jmlspecs.checker.JmlWorkingSpaceClause;
import org.jmlspecs.checker.JmlWorkingSpaceExpression;
import org.jmlspecs.checker.JmlWritableIfVarAssertion;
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
import org.multijava.mjc.JBreakStatement;
import org.multijava.mjc.JCastExpression;
import org.multijava.mjc.JCatchClause;
import org.multijava.mjc.JCharLiteral;
import org.multijava.mjc.JClassBlock;
import org.multijava.mjc.JClassDeclaration;
import org.multijava.mjc.JClassExpression;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JClassOrGFImport;
import org.multijava.mjc.JCompilationUnit;
import org.multijava.mjc.JCompoundAssignmentExpression;
import org.multijava.mjc.JCompoundStatement;
import org.multijava.mjc.JConditionalAndExpression;
import org.multijava.mjc.JConditionalExpression;
import org.multijava.mjc.JConditionalOrExpression;
import org.multijava.mjc.JConstructorBlock;
import org.multijava.mjc.JConstructorDeclaration;
import org.multijava.mjc.JContinueStatement;
import org.multijava.mjc.JDivideExpression;
import org.multijava.mjc.JDoStatement;
import org.multijava.mjc.JEmptyStatement;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExplicitConstructorInvocation;
import org.multijava.mjc.JExpressionListStatement;
import org.multijava.mjc.JExpressionStatement;
import org.multijava.mjc.JFieldDeclaration;
import org.multijava.mjc.JForStatement;
import org.multijava.mjc.JFormalParameter;
import org.multijava.mjc.JIfStatement;
import org.multijava.mjc.JInitializerDeclaration;
import org.multijava.mjc.JInstanceofExpression;
import org.multijava.mjc.JInterfaceDeclaration;
import org.multijava.mjc.JLabeledStatement;
import org.multijava.mjc.JLocalVariableExpression;
import org.multijava.mjc.JMethodCallExpression;
import org.multijava.mjc.JMethodDeclaration;
import org.multijava.mjc.JMinusExpression;
import org.multijava.mjc.JModuloExpression;
import org.multijava.mjc.JMultExpression;
import org.multijava.mjc.JNameExpression;
import org.multijava.mjc.JNewAnonymousClassExpression;
import org.multijava.mjc.JNewArrayExpression;
import org.multijava.mjc.JNewObjectExpression;
import org.multijava.mjc.JNullLiteral;
import org.multijava.mjc.JOrdinalLiteral;
import org.multijava.mjc.JPackageImport;
import org.multijava.mjc.JPackageName;
import org.multijava.mjc.JParenthesedExpression;
import org.multijava.mjc.JPostfixExpression;
import org.multijava.mjc.JPrefixExpression;
import org.multijava.mjc.JRealLiteral;
import org.multijava.mjc.JRelationalExpression;
import org.multijava.mjc.JReturnStatement;
import org.multijava.mjc.JShiftExpression;
import org.multijava.mjc.JStatement;
import org.multijava.mjc.JStringLiteral;
import org.multijava.mjc.JSuperExpression;
import org.multijava.mjc.JSwitchGroup;
import org.multijava.mjc.JSwitchLabel;
import org.multijava.mjc.JSwitchStatement;
import org.multijava.mjc.JSynchronizedStatement;
import org.multijava.mjc.JThisExpression;
import org.multijava.mjc.JThrowStatement;
import org.multijava.mjc.JTryCatchStatement;
import org.multijava.mjc.JTryFinallyStatement;
import org.multijava.mjc.JTypeDeclarationStatement;
import org.multijava.mjc.JTypeNameExpression;
import org.multijava.mjc.JUnaryExpression;
import org.multijava.mjc.JUnaryPromote;
import org.multijava.mjc.JVariableDeclarationStatement;
import org.multijava.mjc.JVariableDefinition;
import org.multijava.mjc.JWhileStatement;
import org.multijava.mjc.MJGenericFunctionDecl;
import org.multijava.mjc.MJMathModeExpression;
import org.multijava.mjc.MJTopLevelMethodDeclaration;
import org.multijava.mjc.MJWarnExpression;

public class JmlBaseVisitor extends JmlAbstractVisitor implements JmlVisitor {

    /**
     * Every visit method routes here. It has no throws clause, so NotImplementedException must be
     * an unchecked exception and callers need no try block. The exception propagates out of every
     * enclosing visit call, so the first unsupported node aborts the whole traversal. A subclass
     * that wants unknown nodes ignored or logged can override this one method instead of every
     * visit method. Because it is public, code outside the hierarchy can call it too.
     */
    public void defaultCase() {
        throw new NotImplementedException();
    }

    /**
     * Overriding this does not reach the operands of a + b. The override must visit both sides
     * itself, and if the left side is a JNameExpression while visitNameExpression is still
     * inherited, the traversal throws at that operand instead.
     */
    public void visitAddExpression(JAddExpression self) {
        defaultCase();
    }

    public void visitArrayAccessExpression(JArrayAccessExpression self) {
        defaultCase();
    }

    /**
     * The name says Init but the parameter is JArrayDimsAndInits. An override must copy this exact
     * signature, or it becomes a separate method and this one keeps throwing.
     */
    public void visitArrayDimsAndInit(JArrayDimsAndInits self) {
        defaultCase();
    }

    public void visitArrayInitializer(JArrayInitializer self) {
        defaultCase();
    }

    public void visitArrayLengthExpression(JArrayLengthExpression self) {
        defaultCase();
    }

    public void visitAssertStatement(JAssertStatement self) {
        defaultCase();
    }

    public void visitAssignmentExpression(JAssignmentExpression self) {
        defaultCase();
    }

    /**
     * Unlike most methods here, this one is protected and takes the operator text alongside the
     * node, so only subclasses can call it. If a subclass routes both visitAddExpression and
     * visitMinusExpression through it, it must override this as well, or both end up throwing
     * here.
     */
    protected void visitBinaryExpression(JBinaryExpression self,
            String oper) {
        defaultCase();
    }

    public void visitBitwiseExpression(JBitwiseExpression self) {
        defaultCase();
    }

    /**
     * A block override must iterate its statements itself. One unsupported statement kind inside,
     * such as a JSynchronizedStatement, makes the whole block throw.
     */
    public void visitBlockStatement(JBlock self) {
        defaultCase();
    }

    public void visitBooleanLiteral(JBooleanLiteral self) {
        defaultCase();
    }

    public void visitBreakStatement(JBreakStatement self) {
        defaultCase();
    }

    /**
     * This hook and the other primitive-literal hooks (short, int, long, float, double) take the
     * bare value rather than a node, so an override gets no source position or node data. Each
     * hook throws on its own, so supporting int literals still leaves byte literals failing.
     */
    protected void visitByteLiteral(byte value) {
        defaultCase();
    }

    public void visitCastExpression(JCastExpression self) {
        defaultCase();
    }

    public void visitCatchClause(JCatchClause self) {
        defaultCase();
    }

    public void visitCharLiteral(JCharLiteral self) {
        defaultCase();
    }

    public void visitClassBlock(JClassBlock self) {
        defaultCase();
    }

    /**
     * Overriding this alone does not cover visitJmlClassDeclaration, which has its own throwing
     * body. The same holds for the other plain/JML pairs, such as compilation units, imports,
     * field, method and constructor declarations, and variable definitions.
     */
    public void visitClassDeclaration(JClassDeclaration self) {
        defaultCase();
    }

    public void visitClassExpression(JClassExpression self) {
        defaultCase();
    }

    public void visitClassOrGFImport(JClassOrGFImport self) {
        defaultCase();
    }

    /**
     * A traversal started at a root node fails at once unless the subclass overrides whichever of
     * this method or visitJmlCompilationUnit the root node reaches.
     */
    public void visitCompilationUnit(JCompilationUnit self) {
        defaultCase();
    }

    public void visitCompoundAssignmentExpression(JCompoundAssignmentExpression self) {
        defaultCase();
    }

    public void visitCompoundStatement(JCompoundStatement self) {
        defaultCase();
    }

    /**
     * This overload takes a bare statement array instead of a node. Java picks the overload from
     * the argument's static type at the call site, so overriding one overload leaves the other
     * throwing. An empty array still reaches defaultCase, because nothing checks its length first.
     */
    public void visitCompoundStatement(JStatement[] body) {
        defaultCase();
    }

    /**
     * Nothing here visits either operand or models short-circuiting. An override of && decides for
     * itself whether and when to visit the right-hand side.
     */
    public void visitConditionalAndExpression(JConditionalAndExpression self) {
        defaultCase();
    }

    public void visitConditionalExpression(JConditionalExpression self) {
        defaultCase();
    }

    public void visitConditionalOrExpression(JConditionalOrExpression self) {
        defaultCase();
    }

    public void visitConstructorBlock(JConstructorBlock self) {
        defaultCase();
    }

    /**
     * Pairs with visitJmlConstructorDeclaration and visitConstructorBlock. Each of the three
     * throws separately, so constructor support needs every one that the traversal reaches.
     */
    public void visitConstructorDeclaration(JConstructorDeclaration self) {
        defaultCase();
    }

    public void visitContinueStatement(JContinueStatement self) {
        defaultCase();
    }

    public void visitDivideExpression(JDivideExpression self) {
        defaultCase();
    }

    public void visitDoStatement(JDoStatement self) {
        defaultCase();
    }

    /**
     * This hook is separate from visitRealLiteral, which receives a node instead of a double.
     * Overriding either one leaves the other throwing.
     */
    protected void visitDoubleLiteral(double value) {
        defaultCase();
    }

    /**
     * Even a statement with no effect throws here. A subclass that must pass over code with a
     * stray ';' has to override this, even with an empty body.
     */
    public void visitEmptyStatement(JEmptyStatement self) {
        defaultCase();
    }

    public void visitEqualityExpression(JEqualityExpression self) {
        defaultCase();
    }

    public void visitExplicitConstructorInvocation(JExplicitConstructorInvocation self) {
        defaultCase();
    }

    public void visitExpressionListStatement(JExpressionListStatement self) {
        defaultCase();
    }

    public void visitExpressionStatement(JExpressionStatement self) {
        defaultCase();
    }

    public void visitFieldDeclaration(JFieldDeclaration self) {
        defaultCase();
    }

    /**
     * The method name and the parameter type differ here. An override must match
     * visitFieldExpression(JClassFieldExpression) exactly; a method named after the type,
     * visitClassFieldExpression, would be a new method, and this one would go on throwing.
     */
    public void visitFieldExpression(JClassFieldExpression self) {
        defaultCase();
    }

    protected void visitFloatLiteral(float value) {
        defaultCase();
    }

    /**
     * The name is plural while the parameter is a single JFormalParameter. A visitFormalParameter
     * override would miss this signature. The JML variant, visitJmlFormalParameter, is singular
     * and separate.
     */
    public void visitFormalParameters(JFormalParameter self) {
        defaultCase();
    }

    public void visitForStatement(JForStatement self) {
        defaultCase();
    }

    /**
     * Generic function declarations and top-level method declarations
     * (visitTopLevelMethodDeclaration) are MultiJava node kinds. They throw here like all the
     * others.
     */
    public void visitGenericFunctionDecl(MJGenericFunctionDecl self) {
        defaultCase();
    }

    public void visitIfStatement(JIfStatement self) {
        defaultCase();
    }

    public void visitInitializerDeclaration(JInitializerDeclaration self) {
        defaultCase();
    }

    /**
     * Handles the project's own null-literal node type, which is kept apart from visitNullLiteral
     * for JNullLiteral. Overriding visitNullLiteral alone leaves this method throwing.
     */
    public void visitInspectJJmlNullLiteral(InspectJJmlNullLiteral self) {
        defaultCase();
    }

    public void visitInstanceofExpression(JInstanceofExpression self) {
        defaultCase();
    }

    public void visitInterfaceDeclaration(JInterfaceDeclaration self) {
        defaultCase();
    }

    /**
     * An int value carries no radix or spelling, so the literals 0x10 and 16 give an override the
     * same value, 16.
     */
    protected void visitIntLiteral(int value) {
        defaultCase();
    }

    public void visitJmlAbruptSpecBody(JmlAbruptSpecBody self) {
        defaultCase();
    }

    public void visitJmlAbruptSpecCase(JmlAbruptSpecCase self) {
        defaultCase();
    }

    public void visitJmlAccessibleClause(JmlAccessibleClause self) {
        defaultCase();
    }

    public void visitJmlAssertStatement(JmlAssertStatement self) {
        defaultCase();
    }

    public void visitJmlAssignableClause(JmlAssignableClause self) {
        defaultCase();
    }

    public void visitJmlAssignmentStatement(JmlAssignmentStatement self) {
        defaultCase();
    }

    public void visitJmlAssumeStatement(JmlAssumeStatement self) {
        defaultCase();
    }

    public void visitJmlAxiom(JmlAxiom self) {
        defaultCase();
    }

    /**
     * JML specification handling is spread over many separate methods here: behavior specs, spec
     * cases, spec bodies and each clause kind. Each throws on its own, so every override that
     * descends needs matching overrides for every kind it meets.
     */
    public void visitJmlBehaviorSpec(JmlBehaviorSpec self) {
        defaultCase();
    }

    public void visitJmlBreaksClause(JmlBreaksClause self) {
        defaultCase();
    }

    public void visitJmlCallableClause(JmlCallableClause self) {
        defaultCase();
    }

    public void visitJmlCapturesClause(JmlCapturesClause self) {
        defaultCase();
    }

    public void visitJmlClassBlock(JmlClassBlock self) {
        defaultCase();
    }

    public void visitJmlClassDeclaration(JmlClassDeclaration self) {
        defaultCase();
    }

    public void visitJmlClassOrGFImport(JmlClassOrGFImport self) {
        defaultCase();
    }

    public void visitJmlCodeContract(JmlCodeContract self) {
        defaultCase();
    }

    public void visitJmlCompilationUnit(JmlCompilationUnit self) {
        defaultCase();
    }

    public void visitJmlConstraint(JmlConstraint self) {
        defaultCase();
    }

    public void visitJmlConstructorDeclaration(JmlConstructorDeclaration self) {
        defaultCase();
    }

    public void visitJmlConstructorName(JmlConstructorName self) {
        defaultCase();
    }

    public void visitJmlContinuesClause(JmlContinuesClause self) {
        defaultCase();
    }

    public void visitJmlDebugStatement(JmlDebugStatement self) {
        defaultCase();
    }

    public void visitJmlDeclaration(JmlDeclaration self) {
        defaultCase();
    }

    public void visitJmlDivergesClause(JmlDivergesClause self) {
        defaultCase();
    }

    public void visitJmlDurationClause(JmlDurationClause self) {
        defaultCase();
    }

    public void visitJmlDurationExpression(JmlDurationExpression self) {
        defaultCase();
    }

    public void visitJmlElemTypeExpression(JmlElemTypeExpression self) {
        defaultCase();
    }

    /**
     * If a spec has both requires and ensures clauses, the traversal fails at the first one
     * visited that is not overridden. Overriding visitJmlRequiresClause alone only moves the
     * exception here.
     */
    public void visitJmlEnsuresClause(JmlEnsuresClause self) {
        defaultCase();
    }

    public void visitJmlExample(JmlExample self) {
        defaultCase();
    }

    public void visitJmlExceptionalBehaviorSpec(JmlExceptionalBehaviorSpec self) {
        defaultCase();
    }

    public void visitJmlExceptionalExample(JmlExceptionalExample self) {
        defaultCase();
    }

    public void visitJmlExceptionalSpecBody(JmlExceptionalSpecBody self) {
        defaultCase();
    }

    public void visitJmlExceptionalSpecCase(JmlExceptionalSpecCase self) {
        defaultCase();
    }

    /**
     * This method takes the general JmlExpression type. Java picks it only for arguments whose
     * static type is JmlExpression, so overriding it does not stand in for the specific JML
     * expression methods below.
     */
    public void visitJmlExpression(JmlExpression self) {
        defaultCase();
    }

    public void visitJmlExtendingSpecification(JmlExtendingSpecification self) {
        defaultCase();
    }

    public void visitJmlFieldDeclaration(JmlFieldDeclaration self) {
        defaultCase();
    }

    public void visitJmlForAllVarDecl(JmlForAllVarDecl self) {
        defaultCase();
    }

    public void visitJmlFormalParameter(JmlFormalParameter self) {
        defaultCase();
    }

    public void visitJmlFreshExpression(JmlFreshExpression self) {
        defaultCase();
    }

    public void visitJmlGeneralSpecCase(JmlGeneralSpecCase self) {
        defaultCase();
    }

    public void visitJmlGenericSpecBody(JmlGenericSpecBody self) {
        defaultCase();
    }

    public void visitJmlGenericSpecCase(JmlGenericSpecCase self) {
        defaultCase();
    }

    public void visitJmlGuardedStatement(JmlGuardedStatement self) {
        defaultCase();
    }

    public void visitJmlHenceByStatement(JmlHenceByStatement self) {
        defaultCase();
    }

    public void visitJmlInformalExpression(JmlInformalExpression self) {
        defaultCase();
    }

    public void visitJmlInformalStoreRef(JmlInformalStoreRef self) {
        defaultCase();
    }

    public void visitJmlInGroupClause(JmlInGroupClause self) {
        defaultCase();
    }

    public void visitJmlInitiallyVarAssertion(JmlInitiallyVarAssertion self) {
        defaultCase();
    }

    public void visitJmlInterfaceDeclaration(JmlInterfaceDeclaration self) {
        defaultCase();
    }

    public void visitJmlInvariant(JmlInvariant self) {
        defaultCase();
    }

    public void visitJmlInvariantForExpression(JmlInvariantForExpression self) {
        defaultCase();
    }

    public void visitJmlInvariantStatement(JmlInvariantStatement self) {
        defaultCase();
    }

    public void visitJmlIsInitializedExpression(JmlIsInitializedExpression self) {
        defaultCase();
    }

    public void visitJmlLabelExpression(JmlLabelExpression self) {
        defaultCase();
    }

    public void visitJmlLetVarDecl(JmlLetVarDecl self) {
        defaultCase();
    }

    public void visitJmlLockSetExpression(JmlLockSetExpression self) {
        defaultCase();
    }

    public void visitJmlLoopInvariant(JmlLoopInvariant self) {
        defaultCase();
    }

    public void visitJmlLoopStatement(JmlLoopStatement self) {
        defaultCase();
    }

    public void visitJmlMapsIntoClause(JmlMapsIntoClause self) {
        defaultCase();
    }

    public void visitJmlMaxExpression(JmlMaxExpression self) {
        defaultCase();
    }

    public void visitJmlMeasuredClause(JmlMeasuredClause self) {
        defaultCase();
    }

    /**
     * This is separate from visitMethodDeclaration below. A method with a JML specification and
     * one without may reach different methods, and each must be overridden for methods to be
     * supported.
     */
    public void visitJmlMethodDeclaration(JmlMethodDeclaration self) {
        defaultCase();
    }

    public void visitJmlMethodName(JmlMethodName self) {
        defaultCase();
    }

    public void visitJmlMethodNameList(JmlMethodNameList self) {
        defaultCase();
    }

    public void visitJmlMethodSpecification(JmlMethodSpecification self) {
        defaultCase();
    }

    public void visitJmlModelProgram(JmlModelProgram self) {
        defaultCase();
    }

    public void visitJmlMonitorsForVarAssertion(JmlMonitorsForVarAssertion self) {
        defaultCase();
    }

    public void visitJmlName(JmlName self) {
        defaultCase();
    }

    /**
     * Takes the most general JML node type. A call whose argument's static type is JmlNode picks
     * this overload even if the runtime object is more specific, so handling all JML nodes by
     * overriding only this method is not enough.
     */
    public void visitJmlNode(JmlNode self) {
        defaultCase();
    }

    public void visitJmlNondetChoiceStatement(JmlNondetChoiceStatement self) {
        defaultCase();
    }

    public void visitJmlNondetIfStatement(JmlNondetIfStatement self) {
        defaultCase();
    }

    public void visitJmlNonNullElementsExpression(JmlNonNullElementsExpression self) {
        defaultCase();
    }

    public void visitJmlNormalBehaviorSpec(JmlNormalBehaviorSpec self) {
        defaultCase();
    }

    public void visitJmlNormalExample(JmlNormalExample self) {
        defaultCase();
    }

    public void visitJmlNormalSpecBody(JmlNormalSpecBody self) {
        defaultCase();
    }

    public void visitJmlNormalSpecCase(JmlNormalSpecCase self) {
        defaultCase();
    }

    public void visitJmlNotAssignedExpression(JmlNotAssignedExpression self) {
        defaultCase();
    }

    public void visitJmlNotModifiedExpression(JmlNotModifiedExpression self) {
        defaultCase();
    }

    /**
     * A subclass handling \old must still visit the wrapped expression itself. Any unsupported
     * kind inside it throws from that inner node.
     */
    public void visitJmlOldExpression(JmlOldExpression self) {
        defaultCase();
    }

    public void visitJmlOnlyAccessedExpression(JmlOnlyAccessedExpression self) {
        defaultCase();
    }

    public void visitJmlOnlyAssignedExpression(JmlOnlyAssignedExpression self) {
        defaultCase();
    }

    public void visitJmlOnlyCalledExpression(JmlOnlyCalledExpression self) {
        defaultCase();
    }

    public void visitJmlOnlyCapturedExpression(JmlOnlyCapturedExpression self) {
        defaultCase();
    }

    public void visitJmlPackageImport(JmlPackageImport self) {
        defaultCase();
    }

    public void visitJmlPredicate(JmlPredicate self) {
        defaultCase();
    }

    public void visitJmlPredicateKeyword(JmlPredicateKeyword self) {
        defaultCase();
    }

    public void visitJmlPreExpression(JmlPreExpression self) {
        defaultCase();
    }

    public void visitJmlReachExpression(JmlReachExpression self) {
        defaultCase();
    }

    public void visitJmlReadableIfVarAssertion(JmlReadableIfVarAssertion self) {
        defaultCase();
    }

    public void visitJmlRedundantSpec(JmlRedundantSpec self) {
        defaultCase();
    }

    public void visitJmlRefinePrefix(JmlRefinePrefix self) {
        defaultCase();
    }

    public void visitJmlRefiningStatement(JmlRefiningStatement self) {
        defaultCase();
    }

    public void visitJmlRelationalExpression(JmlRelationalExpression self) {
        defaultCase();
    }

    public void visitJmlRepresentsDecl(JmlRepresentsDecl self) {
        defaultCase();
    }

    public void visitJmlRequiresClause(JmlRequiresClause self) {
        defaultCase();
    }

    /**
     * The \result keyword has its own node method here. A postcondition such as \result == x needs
     * this override as well as visitJmlRelationalExpression or visitEqualityExpression, and
     * visitNameExpression or visitLocalVariableExpression, depending on which node kinds it
     * contains.
     */
    public void visitJmlResultExpression(JmlResultExpression self) {
        defaultCase();
    }

    public void visitJmlReturnsClause(JmlReturnsClause self) {
        defaultCase();
    }

    public void visitJmlSetComprehension(JmlSetComprehension self) {
        defaultCase();
    }

    public void visitJmlSetStatement(JmlSetStatement self) {
        defaultCase();
    }

    public void visitJmlSignalsClause(JmlSignalsClause self) {
        defaultCase();
    }

    public void visitJmlSignalsOnlyClause(JmlSignalsOnlyClause self) {
        defaultCase();
    }

    public void visitJmlSpaceExpression(JmlSpaceExpression self) {
        defaultCase();
    }

    public void visitJmlSpecBody(JmlSpecBody self) {
        defaultCase();
    }

    public void visitJmlSpecExpression(JmlSpecExpression self) {
        defaultCase();
    }

    public void visitJmlSpecification(JmlSpecification self) {
        defaultCase();
    }

    /**
     * A quantifier mixes declarations and expressions. An override that descends also needs
     * overrides for the quantified variable declarations and the body's expression kinds, or the
     * exception surfaces from inside.
     */
    public void visitJmlSpecQuantifiedExpression(JmlSpecQuantifiedExpression self) {
        defaultCase();
    }

    public void visitJmlSpecStatement(JmlSpecStatement self) {
        defaultCase();
    }

    public void visitJmlSpecVarDecl(JmlSpecVarDecl self) {
        defaultCase();
    }

    public void visitJmlStoreRef(JmlStoreRef self) {
        defaultCase();
    }

    public void visitJmlStoreRefExpression(JmlStoreRefExpression self) {
        defaultCase();
    }

    public void visitJmlStoreRefKeyword(JmlStoreRefKeyword self) {
        defaultCase();
    }

    public void visitJmlTypeExpression(JmlTypeExpression self) {
        defaultCase();
    }

    public void visitJmlTypeOfExpression(JmlTypeOfExpression self) {
        defaultCase();
    }

    public void visitJmlUnreachableStatement(JmlUnreachableStatement self) {
        defaultCase();
    }

    public void visitJmlVariableDefinition(JmlVariableDefinition self) {
        defaultCase();
    }

    public void visitJmlVariantFunction(JmlVariantFunction self) {
        defaultCase();
    }

    public void visitJmlWhenClause(JmlWhenClause self) {
        defaultCase();
    }

    public void visitJmlWorkingSpaceClause(JmlWorkingSpaceClause self) {
        defaultCase();
    }

    public void visitJmlWorkingSpaceExpression(JmlWorkingSpaceExpression self) {
        defaultCase();
    }

    public void visitJmlWritableIfVarAssertion(JmlWritableIfVarAssertion self) {
        defaultCase();
    }

    public void visitLabeledStatement(JLabeledStatement self) {
        defaultCase();
    }

    public void visitLocalVariableExpression(JLocalVariableExpression self) {
        defaultCase();
    }

    /**
     * This hook is separate from visitIntLiteral by parameter type. Declaring
     * visitIntLiteral(long) in a subclass would create a new overload rather than an override, so
     * both visitIntLiteral(int) and this method would still throw.
     */
    protected void visitLongLiteral(long value) {
        defaultCase();
    }

    public void visitMathModeExpression(MJMathModeExpression self) {
        defaultCase();
    }

    /**
     * Nothing here visits the receiver or the arguments. An override that descends into f(x + 1)
     * also needs visitAddExpression and overrides for whatever node kinds x and 1 arrive as.
     */
    public void visitMethodCallExpression(JMethodCallExpression self) {
        defaultCase();
    }

    public void visitMethodDeclaration(JMethodDeclaration self) {
        defaultCase();
    }

    public void visitMinusExpression(JMinusExpression self) {
        defaultCase();
    }

    public void visitModuloExpression(JModuloExpression self) {
        defaultCase();
    }

    public void visitMultExpression(JMultExpression self) {
        defaultCase();
    }

    public void visitNameExpression(JNameExpression self) {
        defaultCase();
    }

    public void visitNewAnonymousClassExpression(JNewAnonymousClassExpression self) {
        defaultCase();
    }

    public void visitNewArrayExpression(JNewArrayExpression self) {
        defaultCase();
    }

    public void visitNewObjectExpression(JNewObjectExpression self) {
        defaultCase();
    }

    /**
     * Pairs with visitInspectJJmlNullLiteral above. Both must be overridden if both node types can
     * appear.
     */
    public void visitNullLiteral(JNullLiteral self) {
        defaultCase();
    }

    /**
     * Receives the literal as a node, while visitIntLiteral and the other primitive hooks receive
     * bare values. Overriding this does not make those hooks return, nor the other way round.
     */
    public void visitOrdinalLiteral(JOrdinalLiteral self) {
        defaultCase();
    }

    public void visitPackageImport(JPackageImport self) {
        defaultCase();
    }

    public void visitPackageName(JPackageName self) {
        defaultCase();
    }

    /**
     * Parentheses form a node of their own, so (a) still throws until this is overridden, even
     * when a itself is supported.
     */
    public void visitParenthesedExpression(JParenthesedExpression self) {
        defaultCase();
    }

    public void visitPostfixExpression(JPostfixExpression self) {
        defaultCase();
    }

    public void visitPrefixExpression(JPrefixExpression self) {
        defaultCase();
    }

    public void visitRealLiteral(JRealLiteral self) {
        defaultCase();
    }

    public void visitRelationalExpression(JRelationalExpression self) {
        defaultCase();
    }

    public void visitReturnStatement(JReturnStatement self) {
        defaultCase();
    }

    public void visitShiftExpression(JShiftExpression self) {
        defaultCase();
    }

    protected void visitShortLiteral(short value) {
        defaultCase();
    }

    /**
     * Like every literal here, a string literal throws unless overridden. A specification
     * containing a quoted message fails at this node.
     */
    public void visitStringLiteral(JStringLiteral self) {
        defaultCase();
    }

    public void visitSuperExpression(JSuperExpression self) {
        defaultCase();
    }

    public void visitSwitchGroup(JSwitchGroup self) {
        defaultCase();
    }

    public void visitSwitchLabel(JSwitchLabel self) {
        defaultCase();
    }

    /**
     * Switch handling spans three methods: statement, group and label. Each throws separately, so
     * a subclass supporting switch needs all of them that its override reaches.
     */
    public void visitSwitchStatement(JSwitchStatement self) {
        defaultCase();
    }

    public void visitSynchronizedStatement(JSynchronizedStatement self) {
        defaultCase();
    }

    public void visitThisExpression(JThisExpression self) {
        defaultCase();
    }

    public void visitThrowStatement(JThrowStatement self) {
        defaultCase();
    }

    public void visitTopLevelMethodDeclaration(MJTopLevelMethodDeclaration self) {
        defaultCase();
    }

    /**
     * A try with catch clauses and a try with finally are separate node kinds here, and catch
     * clauses have their own method, visitCatchClause. Supporting try-catch alone leaves
     * try-finally and catch clauses throwing.
     */
    public void visitTryCatchStatement(JTryCatchStatement self) {
        defaultCase();
    }

    public void visitTryFinallyStatement(JTryFinallyStatement self) {
        defaultCase();
    }

    public void visitTypeDeclarationStatement(JTypeDeclarationStatement self) {
        defaultCase();
    }

    public void visitTypeNameExpression(JTypeNameExpression self) {
        defaultCase();
    }

    public void visitUnaryExpression(JUnaryExpression self) {
        defaultCase();
    }

    /**
     * The parameter type is JUnaryPromote, not an expression type named to match the method. An
     * override must copy this signature exactly, or this method keeps throwing.
     */
    public void visitUnaryPromoteExpression(JUnaryPromote self) {
        defaultCase();
    }

    /**
     * A declaration statement and the variable definitions inside it reach different methods: this
     * one, visitVariableDefinition and visitJmlVariableDefinition. An override that descends needs
     * whichever of these it reaches.
     */
    public void visitVariableDeclarationStatement(JVariableDeclarationStatement self) {
        defaultCase();
    }

    public void visitVariableDefinition(JVariableDefinition self) {
        defaultCase();
    }

    public void visitWarnExpression(MJWarnExpression self) {
        defaultCase();
    }

    /**
     * While, do, for and JmlLoopStatement each have their own throwing method. Supporting one loop
     * form leaves the others failing, and loop invariants (visitJmlLoopInvariant) are separate
     * again.
     */
    public void visitWhileStatement(JWhileStatement self) {
        defaultCase();
    }

}
