// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib;

import java.util.List;

/** An SMT-LIB v2 sort; toString() is its SMT-LIB text. */
public interface ISort {

    interface IFactory {
        ISort Bool();

        /** A sort named by a symbol: Int, int, a class name. */
        IParameter createSortParameter(IExpr.ISymbol symbol);

        /** (id s1 ... sn), or just id without sorts: Array, (_ BitVec 3). */
        IApplication createSortExpression(IExpr.IIdentifier id, ISort... sorts);

        IApplication createSortExpression(IExpr.IIdentifier id, List<ISort> sorts);
    }

    interface IApplication extends ISort {
    }

    interface IParameter extends ISort {
    }

    // kinds that only IVisitor names
    interface IAbbreviation extends ISort {
    }

    interface IFamily extends ISort {
    }

    interface IFcnSort extends ISort {
    }
}
