// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib;

/** A visitor over SMT-LIB sorts, terms, commands and responses. */
public interface IVisitor<T> {

    /**
     * Carries no message or position, unlike jSMTLIB's VisitorException, which is built from a
     * message and an IPos position.
     */
    class VisitorException extends Exception {
        private static final long serialVersionUID = 1L;
    }

    T visit(ISort.IAbbreviation e) throws VisitorException;

    T visit(ISort.IApplication e) throws VisitorException;

    T visit(IExpr.IAsIdentifier e) throws VisitorException;

    T visit(IResponse.IAssertionsResponse e) throws VisitorException;

    T visit(IResponse.IAssignmentResponse e) throws VisitorException;

    T visit(IExpr.IAttribute<?> e) throws VisitorException;

    T visit(IExpr.IAttributedExpr e) throws VisitorException;

    T visit(IResponse.IAttributeList e) throws VisitorException;

    T visit(IExpr.IBinaryLiteral e) throws VisitorException;

    T visit(IExpr.IBinding e) throws VisitorException;

    T visit(ICommand e) throws VisitorException;

    T visit(IExpr.IDecimal e) throws VisitorException;

    T visit(IExpr.IDeclaration e) throws VisitorException;

    T visit(IExpr.IError e) throws VisitorException;

    T visit(IExpr.IExists e) throws VisitorException;

    T visit(ISort.IFamily e) throws VisitorException;

    T visit(IExpr.IFcnExpr e) throws VisitorException;

    T visit(ISort.IFcnSort e) throws VisitorException;

    T visit(IExpr.IForall e) throws VisitorException;

    T visit(IExpr.IHexLiteral e) throws VisitorException;

    T visit(IExpr.IKeyword e) throws VisitorException;

    T visit(IExpr.ILet e) throws VisitorException;

    T visit(ILogic e) throws VisitorException;

    T visit(IExpr.INumeral e) throws VisitorException;

    T visit(ISort.IParameter e) throws VisitorException;

    T visit(IExpr.IParameterizedIdentifier e) throws VisitorException;

    T visit(IResponse.IProofResponse e) throws VisitorException;

    T visit(IResponse e) throws VisitorException;

    T visit(ICommand.IScript e) throws VisitorException;

    T visit(IExpr.IStringLiteral e) throws VisitorException;

    T visit(IExpr.ISymbol e) throws VisitorException;

    T visit(ITheory e) throws VisitorException;

    T visit(IResponse.IUnsatCoreResponse e) throws VisitorException;

    T visit(IResponse.IValueResponse e) throws VisitorException;

    T visit(IResponse.IError e) throws VisitorException;
}
