/*
 * Supplies an smtlib IVisitor<T> whose every visit overload, for sorts, expressions, responses,
 * commands, logics and theories, hands its argument to a single protected hook, defaultCase. A
 * subclass either handles one node kind by overriding its overload, or changes the fallback for
 * all remaining kinds at once by overriding defaultCase, as SMTPureTraverseVisitor does. None of
 * the overloads descends into child nodes, so any walk over subterms must be written by the
 * subclass. The VisitorException in each signature is declared but never thrown here.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;

import org.smtlib.ICommand;
import org.smtlib.IExpr;
import org.smtlib.ILogic;
import org.smtlib.IResponse;
import org.smtlib.ISort;
import org.smtlib.ITheory;
import org.smtlib.IVisitor;

/**
 * A base visitor for SMT expressions using the smtlib library; every case not overridden
 * throws a NotImplementedException.
 */

public class SMTBaseVisitor<T> implements IVisitor<T> {

    /**
     * The unhandled node arrives only as Object, so an override can inspect it but needs a cast to
     * use its real type. NotImplementedException is thrown without a throws clause, so it is
     * unchecked and passes through callers that only catch VisitorException.
     */
    protected T defaultCase(Object t) {
        throw new NotImplementedException();
    }

    /**
     * Like every overload below, this returns exactly what defaultCase yields, so a subclass whose
     * defaultCase returns a value makes all unhandled kinds return that value.
     */
    @Override
    public T visit(ISort.IAbbreviation iAbbreviation) throws VisitorException {
        return defaultCase(iAbbreviation);
    }

    @Override
    public T visit(ISort.IApplication iApplication) throws VisitorException {
        return defaultCase(iApplication);
    }

    @Override
    public T visit(IExpr.IAsIdentifier iAsIdentifier) throws VisitorException {
        return defaultCase(iAsIdentifier);
    }

    @Override
    public T visit(IResponse.IAssertionsResponse iAssertionsResponse) throws VisitorException {
        return defaultCase(iAssertionsResponse);
    }

    @Override
    public T visit(IResponse.IAssignmentResponse iAssignmentResponse) throws VisitorException {
        return defaultCase(iAssignmentResponse);
    }

    @Override
    public T visit(IExpr.IAttribute<?> iAttribute) throws VisitorException {
        return defaultCase(iAttribute);
    }

    @Override
    public T visit(IExpr.IAttributedExpr iAttributedExpr) throws VisitorException {
        return defaultCase(iAttributedExpr);
    }

    @Override
    public T visit(IResponse.IAttributeList iAttributeList) throws VisitorException {
        return defaultCase(iAttributeList);
    }

    @Override
    public T visit(IExpr.IBinaryLiteral iBinaryLiteral) throws VisitorException {
        return defaultCase(iBinaryLiteral);
    }

    @Override
    public T visit(IExpr.IBinding iBinding) throws VisitorException {
        return defaultCase(iBinding);
    }

    @Override
    public T visit(ICommand iCommand) throws VisitorException {
        return defaultCase(iCommand);
    }

    @Override
    public T visit(IExpr.IDecimal iDecimal) throws VisitorException {
        return defaultCase(iDecimal);
    }

    @Override
    public T visit(IExpr.IDeclaration iDeclaration) throws VisitorException {
        return defaultCase(iDeclaration);
    }

    /**
     * IExpr.IError and IResponse.IError are distinct types with separate overloads; both fall back
     * to defaultCase, so overriding one leaves the other on the fallback.
     */
    @Override
    public T visit(IExpr.IError iError) throws VisitorException {
        return defaultCase(iError);
    }

    @Override
    public T visit(IExpr.IExists iExists) throws VisitorException {
        return defaultCase(iExists);
    }

    @Override
    public T visit(ISort.IFamily iFamily) throws VisitorException {
        return defaultCase(iFamily);
    }

    @Override
    public T visit(IExpr.IFcnExpr iFcnExpr) throws VisitorException {
        // Function applications are not broken into their arguments here, so overriding this
        // overload alone gives no recursion into subterms.
        return defaultCase(iFcnExpr);
    }

    @Override
    public T visit(ISort.IFcnSort iFcnSort) throws VisitorException {
        return defaultCase(iFcnSort);
    }

    @Override
    public T visit(IExpr.IForall iForall) throws VisitorException {
        return defaultCase(iForall);
    }

    @Override
    public T visit(IExpr.IHexLiteral iHexLiteral) throws VisitorException {
        return defaultCase(iHexLiteral);
    }

    @Override
    public T visit(IExpr.IKeyword iKeyword) throws VisitorException {
        return defaultCase(iKeyword);
    }

    @Override
    public T visit(IExpr.ILet iLet) throws VisitorException {
        return defaultCase(iLet);
    }

    @Override
    public T visit(ILogic iLogic) throws VisitorException {
        return defaultCase(iLogic);
    }

    @Override
    public T visit(IExpr.INumeral iNumeral) throws VisitorException {
        return defaultCase(iNumeral);
    }

    @Override
    public T visit(ISort.IParameter iParameter) throws VisitorException {
        return defaultCase(iParameter);
    }

    @Override
    public T visit(IExpr.IParameterizedIdentifier iParameterizedIdentifier) throws VisitorException {
        return defaultCase(iParameterizedIdentifier);
    }

    @Override
    public T visit(IResponse.IProofResponse iProofResponse) throws VisitorException {
        return defaultCase(iProofResponse);
    }

    @Override
    public T visit(IResponse iResponse) throws VisitorException {
        return defaultCase(iResponse);
    }

    @Override
    public T visit(ICommand.IScript iScript) throws VisitorException {
        return defaultCase(iScript);
    }

    @Override
    public T visit(IExpr.IStringLiteral iStringLiteral) throws VisitorException {
        return defaultCase(iStringLiteral);
    }

    @Override
    public T visit(IExpr.ISymbol iSymbol) throws VisitorException {
        return defaultCase(iSymbol);
    }

    @Override
    public T visit(ITheory iTheory) throws VisitorException {
        return defaultCase(iTheory);
    }

    @Override
    public T visit(IResponse.IUnsatCoreResponse iUnsatCoreResponse) throws VisitorException {
        return defaultCase(iUnsatCoreResponse);
    }

    @Override
    public T visit(IResponse.IValueResponse iValueResponse) throws VisitorException {
        return defaultCase(iValueResponse);
    }

    /**
     * Response errors take this overload, not the expression-error one above.
     */
    @Override
    public T visit(IResponse.IError iError) throws VisitorException {
        return defaultCase(iError);
    }

}
