// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jmlspecs.checker.JmlLexer.Token;
import org.multijava.mjc.CArrayType;
import org.multijava.mjc.CClassType;
import org.multijava.mjc.CStdType;
import org.multijava.mjc.CType;
import org.multijava.mjc.JBlock;
import org.multijava.mjc.JBreakStatement;
import org.multijava.mjc.JContinueStatement;
import org.multijava.mjc.JDoStatement;
import org.multijava.mjc.JEmptyStatement;
import org.multijava.mjc.JExpressionStatement;
import org.multijava.mjc.JForStatement;
import org.multijava.mjc.JIfStatement;
import org.multijava.mjc.JLabeledStatement;
import org.multijava.mjc.JReturnStatement;
import org.multijava.mjc.JStatement;
import org.multijava.mjc.JSwitchGroup;
import org.multijava.mjc.JSwitchLabel;
import org.multijava.mjc.JSwitchStatement;
import org.multijava.mjc.JSynchronizedStatement;
import org.multijava.mjc.JThrowStatement;
import org.multijava.mjc.JTryCatchStatement;
import org.multijava.mjc.JVariableDeclarationStatement;
import org.multijava.mjc.JVariableDefinition;
import org.multijava.mjc.JWhileStatement;
import org.multijava.util.compiler.TokenReference;

import com.github.javaparser.JavaParser;
import com.github.javaparser.JavaToken;
import com.github.javaparser.ParseResult;
import com.github.javaparser.ParserConfiguration;
import com.github.javaparser.Position;
import com.github.javaparser.ast.CompilationUnit;
import com.github.javaparser.ast.ImportDeclaration;
import com.github.javaparser.ast.Node;
import com.github.javaparser.ast.NodeList;
import com.github.javaparser.ast.body.BodyDeclaration;
import com.github.javaparser.ast.body.CallableDeclaration;
import com.github.javaparser.ast.body.ClassOrInterfaceDeclaration;
import com.github.javaparser.ast.body.ConstructorDeclaration;
import com.github.javaparser.ast.body.FieldDeclaration;
import com.github.javaparser.ast.body.MethodDeclaration;
import com.github.javaparser.ast.body.Parameter;
import com.github.javaparser.ast.body.TypeDeclaration;
import com.github.javaparser.ast.body.VariableDeclarator;
import com.github.javaparser.ast.comments.Comment;
import com.github.javaparser.ast.expr.VariableDeclarationExpr;
import com.github.javaparser.ast.stmt.BlockStmt;
import com.github.javaparser.ast.stmt.BreakStmt;
import com.github.javaparser.ast.stmt.ContinueStmt;
import com.github.javaparser.ast.stmt.DoStmt;
import com.github.javaparser.ast.stmt.ExpressionStmt;
import com.github.javaparser.ast.stmt.ForEachStmt;
import com.github.javaparser.ast.stmt.ForStmt;
import com.github.javaparser.ast.stmt.IfStmt;
import com.github.javaparser.ast.stmt.LabeledStmt;
import com.github.javaparser.ast.stmt.ReturnStmt;
import com.github.javaparser.ast.stmt.Statement;
import com.github.javaparser.ast.stmt.SwitchEntry;
import com.github.javaparser.ast.stmt.SwitchStmt;
import com.github.javaparser.ast.stmt.SynchronizedStmt;
import com.github.javaparser.ast.stmt.ThrowStmt;
import com.github.javaparser.ast.stmt.TryStmt;
import com.github.javaparser.ast.stmt.WhileStmt;
import com.github.javaparser.ast.type.ArrayType;
import com.github.javaparser.ast.type.ClassOrInterfaceType;
import com.github.javaparser.ast.type.Type;

/**
 * One source file: the Java part read with JavaParser, the JML annotations (//@ and /*@ ... @*&#47; comments)
 * attached to the members and statements they precede, and the names of types as the file sees them.
 */
final class JmlSourceFile {
    /** A JML annotation comment. */
    private static final class Annotation {
        final Position begin;
        final Position end;
        final List<Token> tokens;

        Annotation(Comment c) {
            begin = c.getBegin().get();
            end = c.getEnd().get();
            tokens = JmlLexer.lex(c.getContent(), begin.line);
        }
    }

    /** A member with the annotations before it, read once all classes are known. */
    private static final class Member {
        final JmlSourceClass owner;
        final JmlSourceMethod method;
        final CallableDeclaration<?> node;
        final List<Token> tokens;

        Member(JmlSourceClass owner, JmlSourceMethod method, CallableDeclaration<?> node, List<Token> tokens) {
            this.owner = owner;
            this.method = method;
            this.node = node;
            this.tokens = tokens;
        }
    }

    private static final List<Token> NONE = tokens(List.of());

    final Main main;
    final File file;
    private final CompilationUnit cu;
    private final String pkg;
    private final Map<String, String> imports = new HashMap<>();
    private final List<String> starImports = new ArrayList<>();
    private final List<Annotation> annotations = new ArrayList<>();
    private final Map<ClassOrInterfaceDeclaration, JmlSourceClass> classes = new LinkedHashMap<>();
    private final List<Member> members = new ArrayList<>();

    JmlSourceFile(Main main, File file) throws IOException {
        this.main = main;
        this.file = file;
        ParserConfiguration config = new ParserConfiguration()
            .setLanguageLevel(ParserConfiguration.LanguageLevel.JAVA_17);
        // JML2 reads source files with its own JML-aware parser. This stub instead parses plain
        // Java with JavaParser at the Java 17 level and collects the JML afterwards from comments.
        // A parse problem here throws IllegalArgumentException at once rather than being reported
        // as a compiler error.
        ParseResult<CompilationUnit> result = new JavaParser(config).parse(file);
        if (!result.isSuccessful()) {
            throw new IllegalArgumentException(file + ": " + result.getProblems());
        }
        cu = result.getResult().get();
        pkg = cu.getPackageDeclaration().map(p -> p.getNameAsString() + ".").orElse("");
        for (ImportDeclaration i : cu.getImports()) {
            if (i.isAsterisk() && !i.isStatic()) {
                starImports.add(i.getNameAsString() + ".");
            } else if (!i.isStatic()) {
                imports.put(i.getName().getIdentifier(), i.getNameAsString());
            }
        }
        for (Comment c : cu.getAllComments()) {
            // Javadoc comments are skipped. JML that JML2 would read from the jml tags of a
            // documentation comment is therefore ignored here; only ordinary comments whose
            // content starts with "@" count.
            if (!c.isJavadocComment() && c.getContent().startsWith("@")) {
                annotations.add(new Annotation(c));
            }
        }
        annotations.sort((a, b) -> a.begin.compareTo(b.begin));
    }

    /** Registers the top-level classes and interfaces. */
    void declareClasses() {
        // Only top-level class and interface declarations become JmlSourceClass objects. JML2 also
        // declares nested classes, but here nested types, enums and records get no class, fields
        // or methods.
        for (TypeDeclaration<?> t : cu.getTypes()) {
            if (t instanceof ClassOrInterfaceDeclaration) {
                ClassOrInterfaceDeclaration d = (ClassOrInterfaceDeclaration) t;
                JmlSourceClass c = new JmlSourceClass(pkg + d.getNameAsString(), file);
                c.ast = d.isInterface() ? new JmlInterfaceDeclaration(where(d), c) : new JmlClassDeclaration(where(d), c);
                classes.put(d, c);
                main.register(c);
            }
        }
    }

    /** Supertypes, fields and method signatures with their modifiers. */
    void declareMembers() {
        classes.forEach((d, c) -> {
            NodeList<ClassOrInterfaceType> supers = new NodeList<>(d.getExtendedTypes());
            supers.addAll(d.getImplementedTypes());
            for (ClassOrInterfaceType s : supers) {
                JmlSourceClass parsed = main.parsed(type(s).toString());
                if (parsed != null) {
                    c.supertypes.add(parsed);
                }
            }
            Position previous = bodyStart(d);
            boolean constructor = false;
            for (BodyDeclaration<?> m : d.getMembers()) {
                List<Annotation> header = between(previous, m.getBegin().get());
                List<Token> before = tokens(header);
                previous = m.getEnd().get();
                if (m instanceof FieldDeclaration) {
                    header.addAll(between(m.getBegin().get(), m.getEnd().get()));
                    long mods = modifiers(m, tokens(header));
                    for (VariableDeclarator v : ((FieldDeclaration) m).getVariables()) {
                        CType t = type(v.getType());
                        c.fields.add(new JmlSourceField(c, v.getNameAsString(), t, mods, nonNull(t, mods)));
                    }
                    members.add(new Member(c, null, null, before));
                } else if (m instanceof CallableDeclaration) {
                    constructor |= m instanceof ConstructorDeclaration;
                    members.add(new Member(c, method(c, (CallableDeclaration<?>) m, header), (CallableDeclaration<?>) m,
                        before));
                } else {
                    members.add(new Member(c, null, null, before));
                }
            }
            members.add(new Member(c, null, null, tokens(between(previous, d.getEnd().get()))));
            if (!constructor && !d.isInterface()) {
                JmlSourceMethod init = new JmlSourceMethod(c, "<init>", modifiers(d, NONE) & Modifier.PUBLIC,
                    CStdType.Void, new JmlFormalParameter[0], new JmlMethodDeclaration(where(d), "<init>"));
                init.body = new JBlock(where(d), new JStatement[0]);
                c.methods.add(init);
            }
        });
    }

    private JmlSourceMethod method(JmlSourceClass c, CallableDeclaration<?> m, List<Annotation> header) {
        Position name = m.getName().getBegin().get();
        header.addAll(between(m.getBegin().get(), name));
        Position previous = name;
        List<JmlFormalParameter> params = new ArrayList<>();
        for (Parameter p : m.getParameters()) {
            long mods = modifiers(p, tokens(between(previous, p.getEnd().get())));
            previous = p.getEnd().get();
            CType t = type(p.getType());
            t = p.isVarArgs() ? new CArrayType(t, 1) : t;
            params.add(new JmlFormalParameter(where(p), p.getNameAsString(), t, nonNull(t, mods), params.size()));
        }
        boolean init = m instanceof ConstructorDeclaration;
        String ident = init ? "<init>" : m.getNameAsString();
        JmlSourceMethod method = new JmlSourceMethod(c, ident, modifiers(m, tokens(header)),
            init ? CStdType.Void : type(((MethodDeclaration) m).getType()), params.toArray(new JmlFormalParameter[0]),
            new JmlMethodDeclaration(where(m), c + "." + ident));
        c.methods.add(method);
        return method;
    }

    /** Invariants, method specifications and bodies with their loop invariants. */
    void readSpecifications() {
        for (Member m : members) {
            JmlParser.Declarations d = new JmlParser(this, m.owner, m.method, List.of(), m.tokens, true).declarations();
            ((JmlTypeDeclaration) m.owner.ast).invariants.addAll(d.invariants);
            if (m.method != null && !d.cases.isEmpty()) {
                m.method.ast.specification = new JmlSpecification(d.specStart, d.cases.toArray(new JmlSpecCase[0]));
            }
            BlockStmt body = m.node instanceof MethodDeclaration ? ((MethodDeclaration) m.node).getBody().orElse(null)
                : m.node instanceof ConstructorDeclaration ? ((ConstructorDeclaration) m.node).getBody() : null;
            if (body != null) {
                m.method.body = (JBlock) statement(body, NONE, m.method, new ArrayList<>());
            }
        }
    }

    /** A statement; loops preceded by loop_invariant annotations are wrapped in a JmlLoopStatement. */
    private JStatement statement(Statement s, List<Token> before, JmlSourceMethod m, List<JmlVariableDefinition> scope) {
        TokenReference w = where(s);
        if (s instanceof BlockStmt) {
            return new JBlock(w, statements(((BlockStmt) s).getStatements(), s, m, new ArrayList<>(scope)));
        } else if (s instanceof ExpressionStmt && ((ExpressionStmt) s).getExpression() instanceof VariableDeclarationExpr) {
            List<JVariableDefinition> vars = new ArrayList<>();
            for (VariableDeclarator v : ((VariableDeclarationExpr) ((ExpressionStmt) s).getExpression()).getVariables()) {
                JmlVariableDefinition var = variable(v);
                vars.add(var);
                scope.add(var);
            }
            return new JVariableDeclarationStatement(w, vars.toArray(new JVariableDefinition[0]));
        } else if (s instanceof IfStmt) {
            IfStmt i = (IfStmt) s;
            // The if condition is passed as null, and below the switch selector is null and each
            // switch group gets no case labels. In JML2 these statement nodes carry the parsed
            // expressions; here only the statement nesting and its annotations are kept.
            return new JIfStatement(w, null, statement(i.getThenStmt(), NONE, m, scope),
                i.getElseStmt().map(e -> statement(e, NONE, m, scope)).orElse(null));
        } else if (s instanceof SwitchStmt) {
            List<JSwitchGroup> groups = new ArrayList<>();
            List<JmlVariableDefinition> inner = new ArrayList<>(scope);
            for (SwitchEntry e : ((SwitchStmt) s).getEntries()) {
                groups.add(new JSwitchGroup(where(e), new JSwitchLabel[0], statements(e.getStatements(), e, m, inner)));
            }
            return new JSwitchStatement(w, null, groups.toArray(new JSwitchGroup[0]));
        } else if (s instanceof WhileStmt || s instanceof DoStmt || s instanceof ForStmt || s instanceof ForEachStmt) {
            return loop(s, before, m, scope);
        }
        return leaf(s, w);
    }

    /** Statements in sequence, each with the annotations between it and the one before. */
    private JStatement[] statements(List<Statement> statements, Node parent, JmlSourceMethod m,
            List<JmlVariableDefinition> scope) {
        List<JStatement> result = new ArrayList<>();
        Position previous = parent.getBegin().get();
        for (Statement c : statements) {
            result.add(statement(c, tokens(between(previous, c.getBegin().get())), m, scope));
            previous = c.getEnd().get();
        }
        return result.toArray(new JStatement[0]);
    }

    private JStatement loop(Statement s, List<Token> before, JmlSourceMethod m, List<JmlVariableDefinition> scope) {
        TokenReference w = where(s);
        List<JmlVariableDefinition> inner = new ArrayList<>(scope);
        JStatement loop;
        if (s instanceof WhileStmt) {
            loop = new JWhileStatement(w, null, statement(((WhileStmt) s).getBody(), NONE, m, inner));
        } else if (s instanceof DoStmt) {
            loop = new JDoStatement(w, null, statement(((DoStmt) s).getBody(), NONE, m, inner));
        } else if (s instanceof ForStmt) {
            for (com.github.javaparser.ast.expr.Expression e : ((ForStmt) s).getInitialization()) {
                if (e instanceof VariableDeclarationExpr) {
                    ((VariableDeclarationExpr) e).getVariables().forEach(v -> inner.add(variable(v)));
                }
            }
            // Only the body is kept for both kinds of for loop. The init, condition and update
            // parts that JML2's JForStatement holds are dropped, and a for-each loop becomes the
            // same JForStatement.
            loop = new JForStatement(w, statement(((ForStmt) s).getBody(), NONE, m, inner));
        } else {
            ((ForEachStmt) s).getVariable().getVariables().forEach(v -> inner.add(variable(v)));
            loop = new JForStatement(w, statement(((ForEachStmt) s).getBody(), NONE, m, inner));
        }
        List<JmlLoopInvariant> invariants = new JmlParser(this, (JmlSourceClass) m.owner(), m, inner, before, true)
            .loopInvariants();
        if (invariants.isEmpty()) {
            return loop;
        }
        return new JmlLoopStatement(invariants.get(0).getTokenReference(),
            invariants.toArray(new JmlLoopInvariant[0]), loop);
    }

    private static JStatement leaf(Statement s, TokenReference w) {
        if (s instanceof ReturnStmt) {
            // Return, throw and expression statements lose their expressions. Try, labeled and
            // synchronized statements lose their bodies, so a loop inside one of them is never
            // visited and its loop_invariant annotations are not read, unlike in JML2.
            return new JReturnStatement(w, null);
        } else if (s instanceof ThrowStmt) {
            return new JThrowStatement(w);
        } else if (s instanceof BreakStmt) {
            return new JBreakStatement(w);
        } else if (s instanceof ContinueStmt) {
            return new JContinueStatement(w);
        } else if (s instanceof TryStmt) {
            return new JTryCatchStatement(w);
        } else if (s instanceof LabeledStmt) {
            return new JLabeledStatement(w);
        } else if (s instanceof SynchronizedStmt) {
            return new JSynchronizedStatement(w);
        } else if (s instanceof ExpressionStmt) {
            return new JExpressionStatement(w);
        }
        return new JEmptyStatement(w);
    }

    private JmlVariableDefinition variable(VariableDeclarator v) {
        CType t = type(v.getType());
        // A local variable keeps no initializer, and nonNull sees modifiers of 0. A local is
        // therefore non-null only through defaultNonNull, and a non_null or nullable annotation on
        // the local, which JML2 honours, has no effect.
        return new JmlVariableDefinition(where(v), v.getNameAsString(), t, null, nonNull(t, 0));
    }

    // ---------------------------------------------------------------- annotations and modifiers

    private List<Annotation> between(Position from, Position to) {
        List<Annotation> result = new ArrayList<>();
        for (Annotation a : annotations) {
            if (a.begin.isAfterOrEqual(from) && a.end.isBeforeOrEqual(to)) {
                result.add(a);
            }
        }
        return result;
    }

    /** The tokens of consecutive annotations, joined. */
    private static List<Token> tokens(List<Annotation> annotations) {
        List<Token> result = new ArrayList<>();
        for (Annotation a : annotations) {
            result.addAll(a.tokens.subList(0, a.tokens.size() - 1));
        }
        int line = annotations.isEmpty() ? 0 : annotations.get(annotations.size() - 1).end.line;
        result.add(new Token("<end of annotation>", 'e', line));
        return result;
    }

    /** Java modifier bits (JVM values) and JML modifier bits from the annotations. */
    private long modifiers(Node n, List<Token> jml) {
        long bits = new JmlParser(this, null, null, List.of(), jml, false).declarations().modifiers;
        if (n instanceof com.github.javaparser.ast.nodeTypes.NodeWithModifiers) {
            for (com.github.javaparser.ast.Modifier m : ((com.github.javaparser.ast.nodeTypes.NodeWithModifiers<?>) n)
                    .getModifiers()) {
                bits |= JVM_BITS.getOrDefault(m.getKeyword().asString(), 0);
            }
        }
        return bits;
    }

    private static final Map<String, Integer> JVM_BITS = Map.ofEntries(Map.entry("public", Modifier.PUBLIC),
        Map.entry("private", Modifier.PRIVATE), Map.entry("protected", Modifier.PROTECTED),
        Map.entry("static", Modifier.STATIC), Map.entry("final", Modifier.FINAL),
        Map.entry("synchronized", Modifier.SYNCHRONIZED), Map.entry("volatile", Modifier.VOLATILE),
        Map.entry("transient", Modifier.TRANSIENT), Map.entry("native", Modifier.NATIVE),
        Map.entry("abstract", Modifier.ABSTRACT), Map.entry("strictfp", Modifier.STRICT));

    /** Declared non_null, or (with defaultNonNull) a reference type not declared nullable. */
    boolean nonNull(CType type, long modifiers) {
        return (modifiers & JmlParser.NON_NULL) != 0
            || main.options.defaultNonNull && type.isClassType() && (modifiers & JmlParser.NULLABLE) == 0;
    }

    private Position bodyStart(ClassOrInterfaceDeclaration d) {
        Position name = d.getName().getEnd().get();
        for (JavaToken t : d.getTokenRange().get()) {
            Position p = t.getRange().get().begin;
            if (t.getText().equals("{") && p.isAfter(name)) {
                return p;
            }
        }
        return name;
    }

    private TokenReference where(Node n) {
        return new TokenReference(file, n.getBegin().get().line);
    }

    // ---------------------------------------------------------------- types

    CType type(Type t) {
        if (t.isPrimitiveType()) {
            return primitive(t.asString());
        } else if (t.isVoidType()) {
            return CStdType.Void;
        } else if (t instanceof ArrayType) {
            return new CArrayType(type(((ArrayType) t).getElementType()), ((ArrayType) t).getArrayLevel());
        } else if (t.isClassOrInterfaceType()) {
            String name = t.asClassOrInterfaceType().getNameWithScope();
            CClassType c = classType(name);
            return c != null ? c : main.classType(name.contains(".") ? name : pkg + name);
        }
        return main.classType("java.lang.Object");
    }

    CType primitive(String name) {
        switch (name) {
        case "boolean":
            return CStdType.Boolean;
        case "byte":
            return CStdType.Byte;
        case "short":
            return CStdType.Short;
        case "char":
            return CStdType.Char;
        case "long":
            return CStdType.Long;
        case "float":
            return CStdType.Float;
        case "double":
            return CStdType.Double;
        default:
            return CStdType.Integer;
        }
    }

    /** The class a (simple or qualified) name denotes in this file, or null. */
    CClassType classType(String name) {
        List<String> candidates = new ArrayList<>();
        if (name.contains(".")) {
            candidates.add(name);
        } else {
            candidates.add(pkg + name);
            if (imports.containsKey(name)) {
                candidates.add(imports.get(name));
            }
            starImports.forEach(p -> candidates.add(p + name));
            candidates.add("java.lang." + name);
        }
        for (String c : candidates) {
            if (main.parsed(c) != null || c.equals(imports.get(name)) || exists(c)) {
                return main.classType(c);
            }
        }
        return null;
    }

    private static boolean exists(String name) {
        try {
            Class.forName(name, false, JmlSourceFile.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException | LinkageError e) {
            return false;
        }
    }
}
