/*
 * Converts a JML expression tree into an SMT-LIB term by visiting nodes. Each visit stores its
 * term in result, and convert returns it. Variables become SSA symbols "name_n", with n taken from
 * a state map; \old switches that map to the mapped statement's state for its subterm. Arithmetic
 * and comparison operators are chosen by the configured mode: math integers, unsigned bit-vectors
 * or signed bit-vectors. Quantifier variables are left unsuffixed while their quantifier is being
 * converted.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.Theory;
import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jmlspecs.checker.JmlFormalParameter;
import org.jmlspecs.checker.JmlOldExpression;
import org.jmlspecs.checker.JmlPredicate;
import org.jmlspecs.checker.JmlRelationalExpression;
import org.jmlspecs.checker.JmlResultExpression;
import org.jmlspecs.checker.JmlSpecExpression;
import org.jmlspecs.checker.JmlSpecQuantifiedExpression;
import org.jmlspecs.checker.JmlVariableDefinition;
import org.multijava.mjc.CNumericType;
import org.multijava.mjc.JAddExpression;
import org.multijava.mjc.JArrayAccessExpression;
import org.multijava.mjc.JArrayLengthExpression;
import org.multijava.mjc.JBinaryExpression;
import org.multijava.mjc.JBooleanLiteral;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JConditionalAndExpression;
import org.multijava.mjc.JConditionalExpression;
import org.multijava.mjc.JConditionalOrExpression;
import org.multijava.mjc.JDivideExpression;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JLocalVariableExpression;
import org.multijava.mjc.JMethodCallExpression;
import org.multijava.mjc.JMinusExpression;
import org.multijava.mjc.JModuloExpression;
import org.multijava.mjc.JMultExpression;
import org.multijava.mjc.JNameExpression;
import org.multijava.mjc.JOrdinalLiteral;
import org.multijava.mjc.JParenthesedExpression;
import org.multijava.mjc.JRelationalExpression;
import org.multijava.mjc.JStringLiteral;
import org.multijava.mjc.JThisExpression;
import org.multijava.mjc.JTypeNameExpression;
import org.multijava.mjc.JUnaryExpression;
import org.multijava.mjc.JVariableDefinition;
import org.smtlib.IExpr;
import org.smtlib.ISort;
import org.smtlib.impl.SMTExpr;

import soot.Local;
import soot.jimple.IntConstant;

/**
 * Translates the JML expressions of an assert or assume statement into
 * SMT-LIB terms, naming variables by the SSA state of the statement.
 */
public class JmlValueSwitch extends JmlBaseVisitor {

    /**
     * Factories and mode flags are read from the configuration once, when the switch is
     * constructed.
     */
    private final IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;
    private final ISort.IFactory sfactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.sortFactory;
    private final boolean isMathint = InspectJConfigure.getInstance().isMathint();
    private final boolean isUnsigned = InspectJConfigure.getInstance().isUnsigned();
    /**
     * Used to build integer constants and to convert Jimple values the same way Java code is
     * converted.
     */
    private final JimpleValueSwitch javaVsw = new JimpleValueSwitch();
    private final AbstractInspectJStmt stmt;
    // SSA versions in use: the statement's, or its mapped statement's inside \old
    private Map<String, Integer> state;
    // variables bound by the enclosing quantifiers
    private final Set<String> bound = new HashSet<String>();
    /**
     * Overwritten by every visit; callers must take convert's return value before converting the
     * next subexpression.
     */
    protected IExpr result;

    public JmlValueSwitch(AbstractInspectJStmt stmt) {
        this.stmt = stmt;
        this.state = stmt.getState();
    }

    /**
     * Recursive: nested visits call convert again, and each call returns its own node's term
     * before result is overwritten.
     */
    public IExpr convert(JExpression expr) {
        expr.accept(this);
        return result;
    }

    /**
     * Converts left before right, for example "(bvadd x_1 y_2)".
     */
    private IExpr binop(String op, JBinaryExpression expr) {
        return efactory.fcn(efactory.symbol(op), convert(expr.left()), convert(expr.right()));
    }

    // the operator for math integers, unsigned or signed bit-vectors
    private String choose(String mathint, String unsigned, String signed) {
        // isMathint takes precedence, so the unsigned flag only matters for bit-vectors.
        return isMathint ? mathint : isUnsigned ? unsigned : signed;
    }

    // the SSA name of a local: <base>_<n>
    private IExpr.ISymbol ssaName(String base) {
        // With state {x=2}, "x" becomes x_2; a name missing from the state becomes x_0.
        return efactory.symbol(String.format("%s_%d", base, state.containsKey(base) ? state.get(base) : 0));
    }

    // a read of a field, value table or pure method: select on arrays, application on functions
    private IExpr read(IExpr.ISymbol function, List<IExpr> args) {
        // With no arguments the symbol itself is the value, as for a zero-argument pure method.
        if (args.isEmpty()) {
            return function;
        }
        if (InspectJConfigure.getInstance().getTheory().equals(Theory.array)) {
            // Changes the caller's list by putting the table first, giving for example "(select
            // f_1 o_2)".
            args.add(0, function);
            return efactory.fcn(efactory.symbol("select"), args);
        }
        return efactory.fcn(function, args);
    }

    /**
     * Converts the arguments in order and reads the table under its SSA name.
     */
    private IExpr read(String table, JExpression... args) {
        List<IExpr> converted = new ArrayList<IExpr>();
        for (JExpression arg : args) {
            converted.add(convert(arg));
        }
        return read(ssaName(table), converted);
    }

    @Override
    public void visitAddExpression(JAddExpression expr) {
        result = binop(isMathint ? "+" : "bvadd", expr);
    }

    @Override
    public void visitArrayAccessExpression(JArrayAccessExpression expr) {
        // a[i] becomes a read of the element type's value table with a and i as arguments.
        result = read(Names.typeName(expr.prefix().getType()) + "!!values", expr.prefix(), expr.accessor());
    }

    @Override
    public void visitArrayLengthExpression(JArrayLengthExpression expr) {
        result = read(Names.typeName(expr.prefix().getType()) + "!!lengths", expr.prefix());
    }

    @Override
    public void visitBooleanLiteral(JBooleanLiteral expr) {
        // Produces the symbols true or false.
        result = efactory.symbol(String.valueOf(expr.booleanValue()));
    }

    @Override
    public void visitConditionalAndExpression(JConditionalAndExpression expr) {
        result = binop("and", expr);
    }

    @Override
    public void visitConditionalExpression(JConditionalExpression expr) {
        result = efactory.fcn(efactory.symbol("ite"), convert(expr.cond()), convert(expr.left()), convert(expr.right()));
    }

    @Override
    public void visitConditionalOrExpression(JConditionalOrExpression expr) {
        result = binop("or", expr);
    }

    @Override
    public void visitDivideExpression(JDivideExpression expr) {
        // In math-integer mode the division goes through javaVsw.towardZero; otherwise bvudiv or
        // bvsdiv is chosen by the unsigned flag.
        result = isMathint ? javaVsw.towardZero("div", convert(expr.left()), convert(expr.right())) : binop(isUnsigned ? "bvudiv" : "bvsdiv", expr);
    }

    @Override
    public void visitEqualityExpression(JEqualityExpression expr) {
        switch (expr.oper()) {
        case 18: // ==
            result = binop("=", expr);
            break;
        case 19: // !=
            result = efactory.fcn(efactory.symbol("not"), binop("=", expr));
            break;
        default:
            defaultCase();
        }
    }

    @Override
    public void visitFieldExpression(JClassFieldExpression expr) {
        // Fields are named by their Java name, without a class prefix.
        String name = expr.getField().getField().getJavaName();
        if (expr.prefix() instanceof JTypeNameExpression) {
            // static fields are locals
            result = ssaName(name);
        } else {
            // An instance field o.f is read like a one-argument table: f's SSA symbol applied to
            // o.
            result = read(name, expr.prefix());
        }
    }

    @Override
    public void visitInspectJJmlNullLiteral(InspectJJmlNullLiteral literal) {
        // Null is the integer 0 in math-integer mode, otherwise "(_ bv0 w)", where w is the
        // configured bit width of the literal's type.
        if (isMathint) {
            result = efactory.numeral(0);
        } else {
            result = efactory.id(efactory.symbol("bv0"), Collections.singletonList(efactory.numeral(
                    InspectJConfigure.getInstance().getBitWidth(Names.typeName(literal.getType())))));
        }
    }

    @Override
    public void visitJmlFormalParameter(JmlFormalParameter expr) {
        // A formal parameter is resolved by its index into the statement's parameter list.
        result = ssaName(stmt.getParameters().get(expr.index()).getName());
    }

    @Override
    public void visitJmlOldExpression(JmlOldExpression expr) {
        // The state is saved and restored, so only the \old subterm sees the mapped statement's
        // versions; the rest of the expression keeps the statement's own.
        Map<String, Integer> s = state;
        state = stmt.getMappedStmt().getState();
        result = convert(expr.specExpression());
        state = s;
    }

    @Override
    public void visitJmlPredicate(JmlPredicate expr) {
        result = convert(expr.specExpression());
    }

    @Override
    public void visitJmlRelationalExpression(JmlRelationalExpression expr) {
        switch (expr.oper()) {
        case 28: // <==>
            result = binop("=", expr);
            break;
        case 30: // ==>
            result = binop("=>", expr);
            break;
        case 31: // <==
            // Operands are swapped: "a <== b" becomes "(=> b a)".
            result = efactory.fcn(efactory.symbol("=>"), convert(expr.right()), convert(expr.left()));
            break;
        default:
            relational(expr);
        }
    }

    @Override
    public void visitJmlResultExpression(JmlResultExpression expr) {
        // A local result gets its SSA name; any other value, such as a constant, is converted by
        // the Jimple switch.
        if (stmt.getResult() instanceof Local) {
            result = ssaName(((Local) stmt.getResult()).getName());
        } else {
            result = javaVsw.convert(stmt.getResult());
        }
    }

    @Override
    public void visitJmlSpecExpression(JmlSpecExpression spec) {
        result = convert(spec.expression());
    }

    @Override
    public void visitJmlSpecQuantifiedExpression(JmlSpecQuantifiedExpression expr) {
        List<IExpr.IDeclaration> args = new ArrayList<IExpr.IDeclaration>();
        // Snapshot of the variables bound outside this quantifier, used at the end to undo this
        // quantifier's bindings.
        Set<String> outer = new HashSet<String>(bound);
        for (JVariableDefinition definition : expr.quantifiedVarDecls()) {
            // Numeric quantified variables get the sort int; all others are sorted by their type
            // name.
            String sort = definition.getType() instanceof CNumericType ? "int" : Names.typeName(definition.getType());
            args.add(efactory.declaration(new SMTExpr.Symbol.Parameter(efactory.symbol(definition.ident())),
                    sfactory.createSortParameter(efactory.symbol(sort))));
            bound.add(definition.ident());
        }
        // A quantifier without a range predicate uses true as its range.
        IExpr predicate = expr.hasPredicate() ? convert(expr.predicate().specExpression()) : efactory.symbol("true");
        IExpr body = convert(expr.specExpression());
        switch (expr.oper()) {
        case 32: // \forall
            // Gives "(forall (args) (=> range body))".
            result = efactory.forall(args, efactory.fcn(efactory.symbol("=>"), predicate, body));
            break;
        case 33: // \exists, written as (not (forall (...) (=> range (not body))))
            IExpr none = efactory.fcn(efactory.symbol("=>"), predicate, efactory.fcn(efactory.symbol("not"), body));
            result = efactory.fcn(efactory.symbol("not"), efactory.forall(args, none));
            break;
        default:
            defaultCase();
        }
        // Removes only the names this quantifier added; a name that was already bound outside
        // stays bound.
        bound.retainAll(outer);
    }

    @Override
    public void visitJmlVariableDefinition(JmlVariableDefinition definition) {
        String name = definition.ident();
        // Bound quantifier variables stay plain symbols, with no SSA suffix.
        if (bound.contains(name)) {
            result = efactory.symbol(name);
        } else if (stmt.getInlineNum() == 0) {
            result = ssaName(name);
        } else {
            // locals of inlined methods, named as UpdateSpecStmtLocalTransformer names them
            result = ssaName(String.format("%s_%s%d", name, stmt.getMethodName(), stmt.getInlineNum()));
        }
    }

    @Override
    public void visitLocalVariableExpression(JLocalVariableExpression expr) {
        // Delegates to the variable's definition, which handles bound, plain and inlined names.
        expr.variable().accept(this);
    }

    @Override
    public void visitMethodCallExpression(JMethodCallExpression expr) {
        List<IExpr> args = new ArrayList<IExpr>();
        // A receiver expression becomes the first argument; a static call through a type name, or
        // a call with no prefix, has none.
        if (expr.prefix() != null && !(expr.prefix() instanceof JTypeNameExpression)) {
            args.add(convert(expr.prefix()));
        }
        for (JExpression arg : expr.args()) {
            args.add(convert(arg));
        }
        // The method is read like a table under its SSA name, so a call with no arguments yields
        // the bare symbol.
        result = read(ssaName(expr.ident()), args);
    }

    @Override
    public void visitMinusExpression(JMinusExpression expr) {
        result = binop(isMathint ? "-" : "bvsub", expr);
    }

    @Override
    public void visitModuloExpression(JModuloExpression expr) {
        result = isMathint ? javaVsw.towardZero("mod", convert(expr.left()), convert(expr.right())) : binop(isUnsigned ? "bvurem" : "bvsrem", expr);
    }

    @Override
    public void visitMultExpression(JMultExpression expr) {
        result = binop(isMathint ? "*" : "bvmul", expr);
    }

    @Override
    public void visitNameExpression(JNameExpression name) {
        // Keeps the name's printed text as the symbol, with no SSA suffix.
        result = efactory.symbol(name.toString());
    }

    @Override
    public void visitOrdinalLiteral(JOrdinalLiteral expr) {
        int value = expr.numberValue().intValue();
        if (value == Integer.MAX_VALUE && !isMathint) {
            // the largest int of the bit width
            value = (1 << (InspectJConfigure.getInstance().getBitwidth() - 1)) - 1;
        }
        // The literal is turned into a Jimple int constant, so it matches the encoding used for
        // Java code.
        result = javaVsw.convert(IntConstant.v(value));
    }

    @Override
    public void visitParenthesedExpression(JParenthesedExpression expr) {
        result = convert(expr.unParenthesize());
    }

    @Override
    public void visitRelationalExpression(JRelationalExpression expr) {
        relational(expr);
    }

    /**
     * Maps the ordering operators to their math-integer, unsigned or signed form; ==> is also
     * accepted here.
     */
    private void relational(JBinaryExpression expr) {
        switch (expr.oper()) {
        case 14: // <
            result = binop(choose("<", "bvult", "bvslt"), expr);
            break;
        case 15: // <=
            result = binop(choose("<=", "bvule", "bvsle"), expr);
            break;
        case 16: // >
            result = binop(choose(">", "bvugt", "bvsgt"), expr);
            break;
        case 17: // >=
            result = binop(choose(">=", "bvuge", "bvsge"), expr);
            break;
        case 30: // ==>
            result = binop("=>", expr);
            break;
        default:
            defaultCase();
        }
    }

    @Override
    public void visitStringLiteral(JStringLiteral expr) {
        // names of the pure method axioms (!!obj and parameters)
        result = efactory.symbol(expr.stringValue());
    }

    @Override
    public void visitThisExpression(JThisExpression expr) {
        // this is the receiver local under its current SSA version.
        result = ssaName(stmt.getReceiver().getName());
    }

    @Override
    public void visitUnaryExpression(JUnaryExpression expr) {
        switch (expr.oper()) {
        case 2: // unary minus: 0 - e
            IExpr zero = javaVsw.convert(IntConstant.v(0));
            // -x is written as "(bvsub 0 x_n)" with the zero from the Jimple switch, or with "-"
            // for math integers.
            result = efactory.fcn(efactory.symbol(isMathint ? "-" : "bvsub"), zero, convert(expr.expr()));
            break;
        case 13: // logical not
            result = efactory.fcn(efactory.symbol("not"), convert(expr.expr()));
            break;
        default:
            defaultCase();
        }
    }
}
