// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;
import java.util.regex.Pattern;

import org.smtlib.IExpr;
import org.smtlib.ISort;

/** SMT-LIB v2 terms; two terms are equal when their texts are. */
public abstract class SMTExpr implements IExpr {

    private static final Pattern SIMPLE_SYMBOL =
            Pattern.compile("[A-Za-z~!@$%^&*_+=<>.?/-][A-Za-z0-9~!@$%^&*_+=<>.?/-]*");

    private String text;

    /** The SMT-LIB text of this term. */
    protected abstract String print();

    @Override
    public String toString() {
        if (text == null) {
            text = print();
        }
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IExpr && toString().equals(o.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    /** "(head a1 ... an)", or "(a1 ... an)" when head is null. */
    public static String list(Object head, List<?> items) {
        StringJoiner joiner = new StringJoiner(" ", "(", ")");
        if (head != null) {
            joiner.add(head.toString());
        }
        items.forEach(item -> joiner.add(item.toString()));
        return joiner.toString();
    }

    public static class Factory implements IExpr.IFactory {
        @Override
        public ISymbol symbol(String name) {
            if (name.length() > 1 && name.startsWith("|") && name.endsWith("|")) {
                name = name.substring(1, name.length() - 1);
            }
            return new Symbol(name);
        }

        @Override
        public INumeral numeral(long value) {
            return new Numeral(value);
        }

        @Override
        public IKeyword keyword(String word) {
            return new Keyword(word);
        }

        @Override
        public IParameterizedIdentifier id(ISymbol symbol, List<INumeral> numerals) {
            return new ParameterizedIdentifier(symbol, numerals);
        }

        @Override
        public IFcnExpr fcn(IQualifiedIdentifier head, IExpr... args) {
            return new FcnExpr(head, Arrays.asList(args));
        }

        @Override
        public IFcnExpr fcn(IQualifiedIdentifier head, List<IExpr> args) {
            return new FcnExpr(head, args);
        }

        @Override
        public IDeclaration declaration(ISymbol.IParameter parameter, ISort sort) {
            return new Declaration(parameter, sort);
        }

        @Override
        public IForall forall(List<IDeclaration> declarations, IExpr expr) {
            return new Forall(declarations, expr);
        }
    }

    /** A symbol, printed as |name| when name is not a simple SMT-LIB symbol. */
    public static class Symbol extends SMTExpr implements IExpr.ISymbol {
        private final String value;

        public Symbol(String value) {
            this.value = value;
        }

        @Override
        public String value() {
            return value;
        }

        @Override
        protected String print() {
            return SIMPLE_SYMBOL.matcher(value).matches() ? value : "|" + value + "|";
        }

        /** A bound variable of a quantifier. */
        public static class Parameter extends Symbol implements IExpr.ISymbol.IParameter {
            public Parameter(ISymbol symbol) {
                super(symbol.value());
            }
        }
    }

    public static class Numeral extends SMTExpr implements IExpr.INumeral {
        private final long value;

        public Numeral(long value) {
            this.value = value;
        }

        @Override
        protected String print() {
            return Long.toString(value);
        }
    }

    public static class Keyword extends SMTExpr implements IExpr.IKeyword {
        private final String word;

        public Keyword(String word) {
            this.word = word;
        }

        @Override
        protected String print() {
            return word;
        }
    }

    /** (_ symbol n1 ... nk) */
    public static class ParameterizedIdentifier extends SMTExpr implements IExpr.IParameterizedIdentifier {
        private final List<Object> items = new ArrayList<>();

        public ParameterizedIdentifier(ISymbol symbol, List<INumeral> numerals) {
            items.add(symbol);
            items.addAll(numerals);
        }

        @Override
        protected String print() {
            return list("_", items);
        }
    }

    /** (head a1 ... an) */
    public static class FcnExpr extends SMTExpr implements IExpr.IFcnExpr {
        private final IQualifiedIdentifier head;
        private final List<IExpr> args;

        public FcnExpr(IQualifiedIdentifier head, List<IExpr> args) {
            this.head = head;
            this.args = new ArrayList<>(args);
        }

        @Override
        public IQualifiedIdentifier head() {
            return head;
        }

        @Override
        protected String print() {
            return list(head, args);
        }
    }

    /** (name sort) */
    public static class Declaration extends SMTExpr implements IExpr.IDeclaration {
        private final ISymbol.IParameter parameter;
        private final ISort sort;

        public Declaration(ISymbol.IParameter parameter, ISort sort) {
            this.parameter = parameter;
            this.sort = sort;
        }

        @Override
        protected String print() {
            return "(" + parameter + " " + sort + ")";
        }
    }

    /** (forall ((x S) ...) expr) */
    public static class Forall extends SMTExpr implements IExpr.IForall {
        private final List<IDeclaration> declarations;
        private final IExpr expr;

        public Forall(List<IDeclaration> declarations, IExpr expr) {
            this.declarations = new ArrayList<>(declarations);
            this.expr = expr;
        }

        @Override
        public IExpr expr() {
            return expr;
        }

        @Override
        protected String print() {
            return "(forall " + list(null, declarations) + " " + expr + ")";
        }
    }
}
