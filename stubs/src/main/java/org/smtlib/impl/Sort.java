// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.impl;

import java.util.Arrays;
import java.util.List;

import org.smtlib.IExpr;
import org.smtlib.ISort;

/** SMT-LIB v2 sorts, printed as SMT-LIB text. */
public class Sort {

    public static class Factory implements ISort.IFactory {
        @Override
        public ISort Bool() {
            return new Parameter(new SMTExpr.Symbol("Bool"));
        }

        @Override
        public ISort.IParameter createSortParameter(IExpr.ISymbol symbol) {
            return new Parameter(symbol);
        }

        @Override
        public ISort.IApplication createSortExpression(IExpr.IIdentifier id, ISort... sorts) {
            return new Application(id, Arrays.asList(sorts));
        }

        @Override
        public ISort.IApplication createSortExpression(IExpr.IIdentifier id, List<ISort> sorts) {
            return new Application(id, sorts);
        }
    }

    /** A sort named by a symbol. */
    public static class Parameter implements ISort.IParameter {
        private final IExpr.ISymbol symbol;

        public Parameter(IExpr.ISymbol symbol) {
            this.symbol = symbol;
        }

        @Override
        public String toString() {
            return symbol.toString();
        }
    }

    /** id, or (id s1 ... sn) */
    public static class Application implements ISort.IApplication {
        private final IExpr.IIdentifier id;
        private final List<ISort> sorts;

        public Application(IExpr.IIdentifier id, List<ISort> sorts) {
            this.id = id;
            this.sorts = List.copyOf(sorts);
        }

        @Override
        public String toString() {
            return sorts.isEmpty() ? id.toString() : SMTExpr.list(id, sorts);
        }
    }
}
