// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.jmlspecs.checker.JmlLexer.Token;
import org.multijava.mjc.CArrayType;
import org.multijava.mjc.CBooleanType;
import org.multijava.mjc.CClassType;
import org.multijava.mjc.CField;
import org.multijava.mjc.CMethod;
import org.multijava.mjc.CNumericType;
import org.multijava.mjc.CStdType;
import org.multijava.mjc.CType;
import org.multijava.mjc.JAddExpression;
import org.multijava.mjc.JArrayAccessExpression;
import org.multijava.mjc.JArrayLengthExpression;
import org.multijava.mjc.JBitwiseExpression;
import org.multijava.mjc.JBooleanLiteral;
import org.multijava.mjc.JCastExpression;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JConditionalAndExpression;
import org.multijava.mjc.JConditionalExpression;
import org.multijava.mjc.JConditionalOrExpression;
import org.multijava.mjc.JDivideExpression;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JInstanceofExpression;
import org.multijava.mjc.JLocalVariableExpression;
import org.multijava.mjc.JMethodCallExpression;
import org.multijava.mjc.JMinusExpression;
import org.multijava.mjc.JModuloExpression;
import org.multijava.mjc.JMultExpression;
import org.multijava.mjc.JNullLiteral;
import org.multijava.mjc.JOrdinalLiteral;
import org.multijava.mjc.JRealLiteral;
import org.multijava.mjc.JRelationalExpression;
import org.multijava.mjc.JShiftExpression;
import org.multijava.mjc.JStringLiteral;
import org.multijava.mjc.JThisExpression;
import org.multijava.mjc.JTypeNameExpression;
import org.multijava.mjc.JUnaryExpression;
import org.multijava.mjc.JVariableDefinition;
import org.multijava.util.compiler.TokenReference;

/**
 * Parses JML annotations: member specifications, invariants, modifiers and loop invariants, and the JML
 * expressions in them, resolving names and computing types on the way.
 */
final class JmlParser {
    static final long PURE = 1L << 21;
    static final long SPEC_PUBLIC = 1L << 22;
    static final long SPEC_PROTECTED = 1L << 23;
    static final long MODEL = 1L << 24;
    static final long HELPER = 1L << 25;
    static final long GHOST = 1L << 26;
    static final long NON_NULL = 1L << 27;
    static final long NULLABLE = 1L << 28;
    static final long INSTANCE = 1L << 29;

    private static final String[] MODIFIERS = { "pure", "spec_public", "spec_protected", "model", "helper", "ghost",
        "non_null", "nullable", "instance" };
    /** Modifier words read and dropped. */
    private static final String JAVA_MODIFIERS = "public|private|protected|static|final|abstract|native|synchronized"
        + "|transient|volatile|strictfp|(non_null|nullable)_by_default|(code|spec)_(java|safe|bigint)_math|monitored"
        + "|uninitialized|query|secret|peer|rep|readonly";
    private static final String[] QUANTIFIERS = { "\\forall", "\\exists", "\\max", "\\min", "\\sum", "\\product",
        "\\num_of" };

    /** What a run of annotations before a member declares. */
    static final class Declarations {
        long modifiers;
        final List<JmlInvariant> invariants = new ArrayList<>();
        final List<JmlSpecCase> cases = new ArrayList<>();
        TokenReference specStart;
    }

    private final JmlSourceFile unit;
    private final JmlSourceClass cls;
    private final JmlSourceMethod method;
    private final List<JmlVariableDefinition> locals;
    private final Deque<JmlVariableDefinition> bound = new ArrayDeque<>();
    private final List<Token> tokens;
    private final boolean resolve;
    private int pos;

    /** With resolve false, only modifiers are read and clauses are skipped. */
    JmlParser(JmlSourceFile unit, JmlSourceClass cls, JmlSourceMethod method, List<JmlVariableDefinition> locals,
            List<Token> tokens, boolean resolve) {
        this.unit = unit;
        this.cls = cls;
        this.method = method;
        this.locals = locals;
        this.tokens = tokens;
        this.resolve = resolve;
    }

    // ---------------------------------------------------------------- declarations and clauses

    Declarations declarations() {
        Declarations d = new Declarations();
        String behavior = null;
        List<JmlRequiresClause> header = new ArrayList<>();
        List<JmlSpecBodyClause> body = new ArrayList<>();
        TokenReference caseStart = null;
        while (peek().kind != 'e') {
            Token t = next();
            String k = t.text.replace("_redundantly", "");
            int modifier = List.of(MODIFIERS).indexOf(t.text);
            if (modifier >= 0 && (t.text.equals("model") || t.text.equals("ghost"))) {
                // Model and ghost declarations are skipped whole here and produce nothing, while
                // JML2 parses them into declarations.
                skipDeclaration();
            } else if (modifier >= 0) {
                d.modifiers |= 1L << (21 + modifier);
            } else if (t.is("also") || k.matches("(normal_|exceptional_)?behaviou?r")) {
                addCase(d, behavior, header, body, caseStart);
                header.clear();
                body.clear();
                caseStart = t.is("also") ? null : where(t);
                behavior = t.is("also") ? null : k.replace("behaviour", "behavior");
            } else if (k.equals("invariant")) {
                if (resolve) {
                    d.invariants.add(new JmlInvariant(where(t),
                        new JmlParser(unit, cls, null, List.of(), tokens, true).predicateAt(this)));
                    expect(";");
                } else {
                    skipToSemicolon();
                }
            } else if (k.equals("requires") || k.equals("pre") || k.equals("ensures") || k.equals("post")) {
                caseStart = caseStart == null ? where(t) : caseStart;
                d.specStart = d.specStart == null ? caseStart : d.specStart;
                JmlPredicate p = resolve && !peek().is("\\not_specified") && !peek().is("\\same") ? predicate() : null;
                if (p == null) {
                    skipToSemicolon();
                } else {
                    expect(";");
                }
                if (p != null && (k.equals("requires") || k.equals("pre"))) {
                    header.add(new JmlRequiresClause(where(t), p));
                } else if (p != null) {
                    body.add(new JmlEnsuresClause(where(t), p));
                }
            } else if (k.equals("assignable") || k.equals("modifiable") || k.equals("modifies")) {
                caseStart = caseStart == null ? where(t) : caseStart;
                d.specStart = d.specStart == null ? caseStart : d.specStart;
                List<JmlStoreRef> refs = resolve ? storeRefs() : List.of();
                skipToSemicolon();
                body.add(new JmlAssignableClause(where(t), refs.toArray(new JmlStoreRef[0])));
            } else if (t.kind == 'i' && !t.text.matches(JAVA_MODIFIERS)) {
                // other clauses and declarations (signals, constraint, represents, ...) are read and dropped
                skipToSemicolon();
            }
        }
        addCase(d, behavior, header, body, caseStart);
        return d;
    }

    private void addCase(Declarations d, String behavior, List<JmlRequiresClause> header, List<JmlSpecBodyClause> body,
            TokenReference where) {
        if (where == null || !resolve) {
            return;
        }
        JmlRequiresClause[] h = header.toArray(new JmlRequiresClause[0]);
        JmlSpecBody b = body.isEmpty() ? null : new JmlSpecBody(where, body.toArray(new JmlSpecBodyClause[0]));
        if (behavior == null) {
            d.cases.add(new JmlGenericSpecCase(where, h, b));
        } else if (behavior.equals("behavior")) {
            d.cases.add(new JmlBehaviorSpec(where, new JmlGenericSpecCase(where, h, b)));
        } else if (behavior.equals("normal_behavior")) {
            d.cases.add(new JmlNormalBehaviorSpec(where, new JmlNormalSpecCase(where, h, b)));
        } else {
            d.cases.add(new JmlExceptionalBehaviorSpec(where, new JmlExceptionalSpecCase(where, h, b)));
        }
        if (d.specStart == null) {
            d.specStart = where;
        }
    }

    /** The loop invariants among statement annotations; the other statement annotations are dropped. */
    List<JmlLoopInvariant> loopInvariants() {
        List<JmlLoopInvariant> result = new ArrayList<>();
        while (peek().kind != 'e') {
            Token t = next();
            String k = t.text.replace("_redundantly", "");
            if (k.equals("loop_invariant") || k.equals("maintaining")) {
                result.add(new JmlLoopInvariant(where(t), predicate()));
                expect(";");
            } else if (t.kind == 'i') {
                skipToSemicolon();
            }
        }
        return result;
    }

    private JmlPredicate predicateAt(JmlParser outer) {
        pos = outer.pos;
        JmlPredicate p = predicate();
        outer.pos = pos;
        return p;
    }

    private JmlPredicate predicate() {
        Token t = peek();
        return new JmlPredicate(where(t), spec(expression()));
    }

    private List<JmlStoreRef> storeRefs() {
        List<JmlStoreRef> refs = new ArrayList<>();
        do {
            Token t = peek();
            if (t.text.startsWith("\\")) {
                refs.add(new JmlStoreRefKeyword(where(next()), t.text));
                continue;
            }
            int start = pos;
            try {
                refs.add(new JmlStoreRefExpression(where(t), postfix(primary(true), true)));
            } catch (RuntimeException e) {
                // names InspectJ writes itself (e.g. value tables) are no Java expressions: drop them
                pos = start;
                while (!peek().is(",") && !peek().is(";") && peek().kind != 'e') {
                    next();
                }
            }
        } while (accept(","));
        return refs;
    }

    private void skipDeclaration() {
        int depth = 0;
        while (peek().kind != 'e') {
            Token t = next();
            if (t.is("{")) {
                depth++;
            } else if (t.is("}") && --depth == 0 || t.is(";") && depth == 0) {
                return;
            }
        }
    }

    private void skipToSemicolon() {
        int depth = 0;
        while (peek().kind != 'e') {
            Token t = next();
            if (t.is("(") || t.is("{") || t.is("[")) {
                depth++;
            } else if (t.is(")") || t.is("}") || t.is("]")) {
                depth--;
            } else if (t.is(";") && depth <= 0) {
                return;
            }
        }
    }

    // ---------------------------------------------------------------- expressions, lowest precedence first

    JExpression expression() {
        JExpression l = implication();
        while (peek().is("<==>") || peek().is("<=!=>")) {
            int oper = next().is("<==>") ? 28 : 29;
            l = new JmlRelationalExpression(l.getTokenReference(), oper, l, implication());
        }
        return l;
    }

    private JExpression implication() {
        JExpression l = conditional();
        while (true) {
            if (accept("==>")) {
                return new JmlRelationalExpression(l.getTokenReference(), 30, l, implication());
            } else if (accept("<==")) {
                l = new JmlRelationalExpression(l.getTokenReference(), 31, l, conditional());
            } else {
                return l;
            }
        }
    }

    private JExpression conditional() {
        JExpression c = binary(0);
        if (!accept("?")) {
            return c;
        }
        JExpression a = expression();
        expect(":");
        JExpression b = conditional();
        JExpression e = new JConditionalExpression(c.getTokenReference(), c, a, b);
        e.setType(a.getType() == CStdType.Null ? b.getType() : a.getType());
        return e;
    }

    private static final String[][] LEVELS = { { "||" }, { "&&" }, { "|" }, { "^" }, { "&" }, { "==", "!=" },
        { "<", "<=", ">", ">=", "<:", "instanceof" }, { "<<", ">>", ">>>" }, { "+", "-" }, { "*", "/", "%" } };

    private JExpression binary(int level) {
        if (level == LEVELS.length) {
            return unary();
        }
        JExpression l = binary(level + 1);
        while (List.of(LEVELS[level]).contains(peek().text) && peek().kind == 'o' || peek().is("instanceof")
                && level == 6) {
            String op = next().text;
            if (op.equals("instanceof")) {
                l = new JInstanceofExpression(l.getTokenReference(), l, type());
                continue;
            }
            l = operation(op, l, binary(level + 1));
        }
        return l;
    }

    private JExpression operation(String op, JExpression l, JExpression r) {
        TokenReference w = l.getTokenReference();
        switch (op) {
        case "||":
            return new JConditionalOrExpression(w, 0, l, r);
        case "&&":
            return new JConditionalAndExpression(w, 0, l, r);
        case "|":
        case "^":
        case "&":
            return typed(new JBitwiseExpression(w, "|^&".indexOf(op) + 20, l, r),
                l.getType() instanceof CBooleanType ? CStdType.Boolean : numeric(l, r));
        case "==":
            return new JEqualityExpression(w, 18, l, r);
        case "!=":
            return new JEqualityExpression(w, 19, l, r);
        case "<:":
            return new JmlRelationalExpression(w, 27, l, r);
        case "<<":
        case ">>":
        case ">>>":
            return typed(new JShiftExpression(w, op.length() == 3 ? 25 : op.equals("<<") ? 23 : 24, l, r), l.getType());
        case "+":
            CType t = CStdType.String.toString().equals(String.valueOf(l.getType()))
                || CStdType.String.toString().equals(String.valueOf(r.getType())) ? CStdType.String : numeric(l, r);
            return typed(new JAddExpression(w, 3, l, r), t);
        case "-":
            return typed(new JMinusExpression(w, 4, l, r), numeric(l, r));
        case "*":
            return typed(new JMultExpression(w, 5, l, r), numeric(l, r));
        case "/":
            return typed(new JDivideExpression(w, 6, l, r), numeric(l, r));
        case "%":
            return typed(new JModuloExpression(w, 7, l, r), numeric(l, r));
        default:
            return new JRelationalExpression(w, 14 + List.of("<", "<=", ">", ">=").indexOf(op), l, r);
        }
    }

    private static JExpression typed(JExpression e, CType type) {
        e.setType(type);
        return e;
    }

    /** Binary numeric promotion: double, float, long, else int. */
    private static CType numeric(JExpression l, JExpression r) {
        for (CType t : new CType[] { CStdType.Double, CStdType.Float, CStdType.Long }) {
            if (l.getType() == t || r.getType() == t) {
                return t;
            }
        }
        return CStdType.Integer;
    }

    private JExpression unary() {
        Token t = peek();
        if (accept("!")) {
            return typed(new JUnaryExpression(where(t), 13, unary()), CStdType.Boolean);
        } else if (accept("~")) {
            JExpression e = unary();
            return typed(new JUnaryExpression(where(t), 12, e), numeric(e, e));
        } else if (accept("+")) {
            return unary();
        } else if (accept("-")) {
            JExpression e = unary();
            if (e instanceof JOrdinalLiteral) {
                long v = -((JOrdinalLiteral) e).numberValue().longValue();
                return ordinal(t, v, e.getType() == CStdType.Long ? CStdType.Long : CStdType.Integer);
            }
            return typed(new JUnaryExpression(where(t), 2, e), numeric(e, e));
        } else if (t.is("(") && isCast()) {
            next();
            CType type = type();
            expect(")");
            return new JCastExpression(where(t), unary(), type);
        }
        return postfix(primary(false), false);
    }

    /** A parenthesized type followed by an operand. */
    private boolean isCast() {
        int start = pos;
        try {
            next();
            Token t = peek();
            if (t.kind != 'i' || !isPrimitive(t.text) && (isVariable(t.text) || unit.classType(t.text) == null)) {
                return false;
            }
            type();
            Token after = tokens.get(pos + 1);
            return peek().is(")") && (isPrimitive(t.text) || after.kind != 'o' || after.is("(") || after.is("!")
                || after.is("~"));
        } catch (RuntimeException e) {
            return false;
        } finally {
            pos = start;
        }
    }

    private boolean isVariable(String name) {
        return variable(name) != null || parameter(name) != null || field(cls, name) != null;
    }

    private JmlFormalParameter parameter(String name) {
        for (JmlFormalParameter p : method == null ? new JmlFormalParameter[0] : method.getASTparameters()) {
            if (p.ident().equals(name)) {
                return p;
            }
        }
        return null;
    }

    private JExpression postfix(JExpression p, boolean storeRef) {
        while (true) {
            Token t = peek();
            if (accept(".")) {
                if (storeRef && accept("*")) {
                    return p;
                }
                Token name = ident();
                if (peek().is("(")) {
                    p = call(name, p, arguments());
                } else if (p.getType() instanceof CArrayType && name.text.equals("length")) {
                    p = new JArrayLengthExpression(where(name), p);
                } else {
                    p = fieldAccess(name, p);
                }
            } else if (accept("[")) {
                if (storeRef && accept("*")) {
                    expect("]");
                    continue;
                }
                JExpression index = expression();
                if (storeRef && accept("..")) {
                    expression();
                }
                expect("]");
                if (!(p.getType() instanceof CArrayType)) {
                    throw error(t, p + " is not an array");
                }
                p = typed(new JArrayAccessExpression(p.getTokenReference(), p, index),
                    ((CArrayType) p.getType()).getElementType());
            } else {
                return p;
            }
        }
    }

    private JExpression primary(boolean storeRef) {
        Token t = next();
        TokenReference w = where(t);
        switch (t.kind) {
        case 'n':
            return number(t);
        case 's':
            return new JStringLiteral(w, t.text);
        case 'c':
            return new JOrdinalLiteral(w, (int) t.text.charAt(0), CStdType.Char);
        case 'o':
            if (t.is("(")) {
                return parenthesized(t);
            }
            throw error(t, "unexpected " + t);
        default:
            break;
        }
        switch (t.text) {
        case "true":
        case "false":
            return new JBooleanLiteral(w, t.is("true"));
        case "null":
            return new JNullLiteral(w);
        case "this":
        case "super":
            // super is read as this here, so no separate super expression is built as in the mjc
            // AST.
            return new JThisExpression(w, cls);
        case "\\result":
            if (method == null) {
                throw error(t, "\\result outside a method specification");
            }
            return new JmlResultExpression(w, method.returnType());
        case "\\old":
        case "\\pre":
            expect("(");
            JExpression old = expression();
            if (accept(",")) {
                ident();
            }
            expect(")");
            return new JmlOldExpression(w, spec(old));
        case "\\fresh":
            expect("(");
            List<JmlSpecExpression> fresh = new ArrayList<>();
            do {
                fresh.add(spec(expression()));
            } while (accept(","));
            expect(")");
            return new JmlFreshExpression(w, fresh.toArray(new JmlSpecExpression[0]));
        case "\\nonnullelements":
            expect("(");
            JExpression array = expression();
            expect(")");
            return new JmlNonNullElementsExpression(w, spec(array));
        case "\\reach":
            expect("(");
            JExpression from = expression();
            expect(")");
            return new JmlReachExpression(w, new JmlStoreRefExpression(w, from));
        default:
            return name(t);
        }
    }

    private JExpression parenthesized(Token open) {
        int oper = List.of(QUANTIFIERS).indexOf(peek().text);
        if (oper < 0) {
            JExpression e = expression();
            expect(")");
            return e;
        }
        next();
        while (peek().is("non_null") || peek().is("nullable")) {
            next();
        }
        CType type = type();
        List<JmlVariableDefinition> vars = new ArrayList<>();
        do {
            Token v = ident();
            vars.add(new JmlVariableDefinition(where(v), v.text, type, null, unit.nonNull(type, 0)));
        } while (accept(","));
        expect(";");
        vars.forEach(bound::push);
        JExpression range = expression();
        JExpression body = range;
        if (accept(";")) {
            body = expression();
        } else {
            range = null;
        }
        expect(")");
        vars.forEach(v -> bound.pop());
        JmlPredicate predicate = range == null ? null : new JmlPredicate(range.getTokenReference(), spec(range));
        JExpression q = new JmlSpecQuantifiedExpression(where(open), 32 + oper,
            vars.toArray(new JVariableDefinition[0]), predicate, spec(body));
        return typed(q, oper < 2 ? CStdType.Boolean : oper == 6 ? CStdType.Long : body.getType());
    }

    /** A simple name: variable, field with implicit receiver, method call, or (qualified) class name. */
    private JExpression name(Token t) {
        if (t.kind != 'i' || t.text.startsWith("\\")) {
            throw error(t, "unsupported " + t);
        }
        TokenReference w = where(t);
        if (peek().is("(")) {
            return call(t, null, arguments());
        }
        JmlVariableDefinition local = variable(t.text);
        if (local != null) {
            return new JLocalVariableExpression(w, local);
        }
        if (parameter(t.text) != null) {
            return new JLocalVariableExpression(w, parameter(t.text));
        }
        if (field(cls, t.text) != null) {
            return fieldAccess(t, null);
        }
        String name = t.text;
        while (unit.classType(name) == null && peek().is(".") && tokens.get(pos + 1).kind == 'i') {
            next();
            name += "." + next().text;
        }
        CType type = unit.classType(name);
        if (type == null) {
            throw error(t, "cannot resolve " + name);
        }
        if (peek().is(".") && tokens.get(pos + 1).text.matches("MAX_VALUE|MIN_VALUE")
                && type.toString().matches("java.lang.(Integer|Long)")) {
            next();
            boolean max = next().is("MAX_VALUE");
            return type.toString().endsWith("Integer") ? ordinal(t, max ? Integer.MAX_VALUE : Integer.MIN_VALUE,
                CStdType.Integer) : ordinal(t, max ? Long.MAX_VALUE : Long.MIN_VALUE, CStdType.Long);
        }
        return new JTypeNameExpression(w, (CClassType) type);
    }

    private JmlVariableDefinition variable(String name) {
        for (JmlVariableDefinition v : bound) {
            if (v.ident().equals(name)) {
                return v;
            }
        }
        for (int i = locals.size() - 1; i >= 0; i--) {
            if (locals.get(i).ident().equals(name)) {
                return locals.get(i);
            }
        }
        return null;
    }

    /** The field access name.f; a null prefix means the implicit this (or the class for static fields). */
    private JExpression fieldAccess(Token name, JExpression prefix) {
        JmlSourceClass owner = prefix == null ? cls : parsedClass(name, prefix.getType());
        CField f = field(owner, name.text);
        if (f == null) {
            throw error(name, "no field " + name + " in " + owner);
        }
        if (prefix == null) {
            prefix = receiver(name, f.isStatic(), f.owner().getType());
        }
        JClassFieldExpression e = new JClassFieldExpression(where(name), prefix, name.text);
        e.setField(f);
        e.setType(f.getType());
        return e;
    }

    private JExpression call(Token name, JExpression prefix, List<JExpression> args) {
        JmlSourceClass owner = prefix == null ? cls : parsedClass(name, prefix.getType());
        ArrayList<CMethod> all = new ArrayList<>();
        owner.getAllMethods(all);
        for (CMethod m : all) {
            // The first method with this name and this number of arguments is taken. Argument
            // types are not compared, unlike Java overload resolution, so overloads of the same
            // arity resolve to whichever comes first.
            if (m.ident().equals(name.text) && m.parameters().length == args.size()) {
                JMethodCallExpression e = new JMethodCallExpression(where(name),
                    prefix == null ? receiver(name, m.isStatic(), m.owner().getType()) : prefix, name.text,
                    args.toArray(new JExpression[0]), false);
                e.setMethod(m);
                return e;
            }
        }
        throw error(name, "no method " + name + " with " + args.size() + " arguments in " + owner);
    }

    private JExpression receiver(Token at, boolean isStatic, CClassType owner) {
        return isStatic ? new JTypeNameExpression(where(at), owner) : new JThisExpression(where(at), cls);
    }

    private JmlSourceClass parsedClass(Token at, CType type) {
        JmlSourceClass c = type == null ? null : unit.main.parsed(type.toString());
        if (c == null) {
            throw error(at, "type " + type + " of the receiver of " + at + " is not in the parsed files");
        }
        return c;
    }

    private static CField field(JmlSourceClass c, String name) {
        for (CField f : c.fields) {
            if (f.getIdent().equals(name)) {
                return f;
            }
        }
        for (JmlSourceClass s : c.supertypes) {
            CField f = field(s, name);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    private List<JExpression> arguments() {
        expect("(");
        List<JExpression> args = new ArrayList<>();
        if (!accept(")")) {
            do {
                args.add(expression());
            } while (accept(","));
            expect(")");
        }
        return args;
    }

    private CType type() {
        Token t = ident();
        String name = t.text;
        while (peek().is(".") && tokens.get(pos + 1).kind == 'i') {
            next();
            name += "." + next().text;
        }
        CType base = isPrimitive(name) ? unit.primitive(name) : unit.classType(name);
        if (base == null) {
            throw error(t, "unknown type " + name);
        }
        int dims = 0;
        while (peek().is("[") && tokens.get(pos + 1).is("]")) {
            next();
            next();
            dims++;
        }
        return dims == 0 ? base : new CArrayType(base, dims);
    }

    private static boolean isPrimitive(String name) {
        return name.matches("boolean|byte|short|char|int|long|float|double");
    }

    private JExpression number(Token t) {
        String s = t.text.replace("_", "").toLowerCase();
        boolean hex = s.startsWith("0x");
        if (!hex && (s.contains(".") || s.contains("e") || s.endsWith("f") || s.endsWith("d"))) {
            boolean f = s.endsWith("f");
            double v = Double.parseDouble(s.replaceAll("[fd]$", ""));
            return new JRealLiteral(where(t), f ? (Number) (float) v : v, f ? CStdType.Float : CStdType.Double);
        }
        boolean isLong = s.endsWith("l");
        s = s.replace("l", "");
        long v = hex ? Long.parseUnsignedLong(s.substring(2), 16)
            : s.length() > 1 && s.startsWith("0") ? Long.parseLong(s, 8) : Long.parseLong(s);
        if (!isLong && hex) {
            v = (int) v;
        }
        return ordinal(t, v, isLong ? CStdType.Long : CStdType.Integer);
    }

    private JOrdinalLiteral ordinal(Token t, long v, CNumericType type) {
        Number n = type == CStdType.Long ? (Number) v : (Number) (int) v;
        return new JOrdinalLiteral(where(t), n, type);
    }

    private static JmlSpecExpression spec(JExpression e) {
        return new JmlSpecExpression(e.getTokenReference(), e);
    }

    // ---------------------------------------------------------------- tokens

    private Token peek() {
        return tokens.get(pos);
    }

    private Token next() {
        Token t = tokens.get(pos);
        if (t.kind != 'e') {
            pos++;
        }
        return t;
    }

    private boolean accept(String s) {
        if (peek().is(s)) {
            pos++;
            return true;
        }
        return false;
    }

    private void expect(String s) {
        if (!accept(s)) {
            throw error(peek(), "expected " + s + " but found " + peek());
        }
    }

    private Token ident() {
        Token t = next();
        if (t.kind != 'i') {
            throw error(t, "expected a name but found " + t);
        }
        return t;
    }

    private TokenReference where(Token t) {
        return new TokenReference(unit.file, t.line);
    }

    /**
     * Syntax and resolution errors surface as an IllegalArgumentException with a file:line prefix,
     * instead of being reported as positioned compiler errors as in JML2.
     */
    private RuntimeException error(Token t, String message) {
        return new IllegalArgumentException(unit.file.getPath() + ":" + t.line + ": " + message);
    }
}
