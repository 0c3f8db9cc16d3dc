// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib;

import java.util.List;

/** An SMT-LIB v2 term; toString() is its SMT-LIB text, equality compares that text. */
public interface IExpr {

    interface IFactory {
        /** A symbol; an already quoted name (|x|) is unquoted first. */
        ISymbol symbol(String name);

        INumeral numeral(long value);

        /** A keyword, colon included (":produce-models"). */
        IKeyword keyword(String word);

        /** An indexed identifier such as (_ bv5 3) or (_ BitVec 3). */
        IParameterizedIdentifier id(ISymbol symbol, List<INumeral> numerals);

        IFcnExpr fcn(IQualifiedIdentifier head, IExpr... args);

        IFcnExpr fcn(IQualifiedIdentifier head, List<IExpr> args);

        IDeclaration declaration(ISymbol.IParameter parameter, ISort sort);

        IForall forall(List<IDeclaration> declarations, IExpr expr);
    }

    interface IQualifiedIdentifier extends IExpr {
    }

    interface IIdentifier extends IQualifiedIdentifier {
    }

    interface ISymbol extends IIdentifier {
        /** The name without |...| quotes. */
        String value();

        interface IParameter extends ISymbol {
        }
    }

    interface IParameterizedIdentifier extends IIdentifier {
    }

    interface ILiteral extends IExpr {
    }

    interface INumeral extends ILiteral {
    }

    interface IKeyword extends IExpr {
    }

    interface IFcnExpr extends IExpr {
        IQualifiedIdentifier head();
    }

    interface IDeclaration extends IExpr {
    }

    interface IForall extends IExpr {
        IExpr expr();
    }

    // kinds that only IVisitor names
    interface IAsIdentifier extends IQualifiedIdentifier {
    }

    interface IAttribute<T> {
    }

    interface IAttributedExpr extends IExpr {
    }

    interface IBinaryLiteral extends ILiteral {
    }

    interface IBinding {
    }

    interface IDecimal extends ILiteral {
    }

    interface IError extends IExpr {
    }

    interface IExists extends IExpr {
    }

    interface IHexLiteral extends ILiteral {
    }

    interface ILet extends IExpr {
    }

    interface IStringLiteral extends ILiteral {
    }
}
