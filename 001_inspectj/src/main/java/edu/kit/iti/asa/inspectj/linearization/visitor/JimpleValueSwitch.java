/*
 * Translates Soot values into SMT-LIB expressions, either over mathematical integers or over
 * bit-vectors, depending on the configuration. convert applies the visitor to a value; the
 * matching case converts the operands recursively through convert, then stores the finished term
 * in result, which convert returns. In bit-vector mode comparisons, division and remainder pick
 * signed or unsigned operators from the configuration, constants are written as (_ bvN w) terms,
 * and shifts are supported. In math-integer mode shifts throw InspectJException, and division and
 * remainder are rounded towards zero by towardZero. Values with no case throw
 * UnsupportedOperationException through defaultCase.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;
import edu.kit.iti.asa.inspectj.linearization.BooleanConstant;
import edu.kit.iti.asa.inspectj.linearization.InspectJNullConstant;
import edu.kit.iti.asa.inspectj.linearization.NaturalConstant;

import java.util.Collections;

import org.smtlib.IExpr;

import soot.BooleanType;
import soot.Local;
import soot.Value;
import soot.jimple.AddExpr;
import soot.jimple.AndExpr;
import soot.jimple.BinopExpr;
import soot.jimple.CastExpr;
import soot.jimple.DivExpr;
import soot.jimple.EqExpr;
import soot.jimple.GeExpr;
import soot.jimple.GtExpr;
import soot.jimple.IntConstant;
import soot.jimple.Jimple;
import soot.jimple.LeExpr;
import soot.jimple.LtExpr;
import soot.jimple.MulExpr;
import soot.jimple.NeExpr;
import soot.jimple.NegExpr;
import soot.jimple.NullConstant;
import soot.jimple.OrExpr;
import soot.jimple.RemExpr;
import soot.jimple.ShlExpr;
import soot.jimple.ShrExpr;
import soot.jimple.SubExpr;
import soot.jimple.ThisRef;
import soot.jimple.UshrExpr;
import soot.jimple.XorExpr;

public class JimpleValueSwitch extends JimplePureTraverseSwitch {

    private final IExpr.IFactory efactory = InspectJConfigure.getInstance().getSMTContext().smtConfig.exprFactory;
    private final boolean isMathint =  InspectJConfigure.getInstance().isMathint();
    /**
     * Shared by all cases; nested convert calls overwrite it, so each case assigns it only after
     * converting its operands.
     */
    private IExpr result;

    public void caseAddExpr(final AddExpr v) {
        if(isMathint){
            result = caseBinopExpr("+", v);
        }else{
            result = caseBinopExpr("bvadd", v);
        }
    }

    public void caseAndExpr(final AndExpr v) {
        result = caseBitwiseExpr("and", "bvand", v);
    }

    /**
     * Converts the first operand, then the second, into a function application, e.g. x + y becomes
     * (bvadd x y) in bit-vector mode.
     */
    private IExpr caseBinopExpr(final String op, final BinopExpr v) {
        return efactory.fcn(efactory.symbol(op), new IExpr[]{convert(v.getOp1()), convert(v.getOp2())});
    }

    // &, | and ^ on booleans (Jimple writes true as the int constant 1 there, as in b ^ 1) or on bit-vectors
    private IExpr caseBitwiseExpr(final String bool, final String bv, final BinopExpr v) {
        // Bit-vector operators are used only in bit-vector mode with neither operand boolean; in
        // math-integer mode every &, | and ^ becomes the boolean and, or or xor.
        if (!isMathint && !(v.getOp1().getType() instanceof BooleanType) && !(v.getOp2().getType() instanceof BooleanType)) {
            return caseBinopExpr(bv, v);
        }
        return efactory.fcn(efactory.symbol(bool), new IExpr[]{convertBool(v.getOp1()), convertBool(v.getOp2())});
    }

    private IExpr convertBool(final Value val) {
        // A non-zero int constant becomes true and zero becomes false; any other value is
        // converted as usual.
        if (val instanceof IntConstant) {
            return efactory.symbol(((IntConstant) val).value != 0 ? "true" : "false");
        }
        return convert(val);
    }

    public void caseBooleanConstant(final BooleanConstant v) {
        result = efactory.symbol(v.getValue());
    }

    public void caseCastExpr(final CastExpr v) {
        // only a cast to the operand's own type, as Soot writes (int) -1
        if (!v.getCastType().equals(v.getOp().getType())) {
            // A cast to another type throws here, so the conversion below runs only for same-type
            // casts.
            defaultCase(v);
        }
        result = convert(v.getOp());
    }


    public void caseDivExpr(final DivExpr v) {
        if(isMathint){
            // With math integers x / y becomes (ite (>= x 0) (div x y) (- (div (- x) y))).
            result = towardZero("div", convert(v.getOp1()), convert(v.getOp2()));
        }else if (InspectJConfigure.getInstance().isUnsigned()) {
            result = caseBinopExpr("bvudiv", v);
        } else
            result = caseBinopExpr("bvsdiv", v);
    }


    public void caseEqExpr(final EqExpr v) {
        // Equality uses = in both modes, since it applies to any sort.
        result = caseBinopExpr("=", v);
    }


    public void caseGeExpr(final GeExpr v) {
        if(isMathint){
            result = caseBinopExpr(">=", v);
        }else if (InspectJConfigure.getInstance().isUnsigned()) {
            result = caseBinopExpr("bvuge", v);
        } else
            result = caseBinopExpr("bvsge", v);
    }


    public void caseGtExpr(final GtExpr v) {
        if(isMathint){
            result = caseBinopExpr(">", v);
        }else if ( InspectJConfigure.getInstance().isUnsigned()) {
            result = caseBinopExpr("bvugt", v);
        } else
            result = caseBinopExpr("bvsgt", v);
    }

    @Override
    public void caseInspectJNullConstant(InspectJNullConstant v) {
        // Null becomes zero: 0 with math integers, otherwise (_ bv0 w) with w looked up by the
        // constant's printed type.
        if(isMathint){
            result = efactory.numeral(0);
        }else {
            result = efactory.id(efactory.symbol("bv0"), Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitWidth(v.getType().toString()))));
        }
    }

    public void caseIntConstant(final IntConstant v) {

        if(isMathint){
            if(v.value >=0){
                result = efactory.numeral(v.value);
            }else{
                // negative values are written as (- 0 |value|)
                result = efactory.fcn(efactory.symbol("-"), new IExpr[]{efactory.numeral(0), efactory.numeral(-(long) v.value)});
            }
        }else{
            // The magnitude is widened to long, so Integer.MIN_VALUE gives 2147483648 rather than
            // overflowing; a negative value is then subtracted from zero, e.g. -5 at width 32
            // becomes (bvsub (_ bv0 32) (_ bv5 32)).
            long value = v.value < 0 ? -(long) v.value : v.value;
            result = efactory.id(efactory.symbol(String.format("bv%d", value)), Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitwidth())));
            if (v.value< 0) {
                IExpr bv0 = efactory.id(efactory.symbol("bv0"), Collections.singletonList(efactory.numeral(InspectJConfigure.getInstance().getBitwidth())));
                result = efactory.fcn(efactory.symbol("bvsub"), new IExpr[]{bv0, result});
            }
        }
    }


    public void caseLeExpr(final LeExpr v) {
        if(isMathint){
            result = caseBinopExpr("<=", v);
        }else if (InspectJConfigure.getInstance().isUnsigned()) {
            result = caseBinopExpr("bvule", v);
        } else
            result = caseBinopExpr("bvsle", v);
    }

    public void caseLocal(final Local v) {
        // Emits the local's name as is, so versioned names such as x_3 from the renaming pass
        // become distinct SMT symbols.
        result = efactory.symbol(v.getName());
    }

    public void caseLtExpr(final LtExpr v) {
        if(isMathint){
            result = caseBinopExpr("<", v);
        }else if (InspectJConfigure.getInstance().isUnsigned()) {
            result = caseBinopExpr("bvult", v);
        } else
            result = caseBinopExpr("bvslt", v);
    }

    public void caseMulExpr(final MulExpr v) {
        if(isMathint){
            result = caseBinopExpr("*", v);
        }else{
            result = caseBinopExpr("bvmul", v);
        }
    }

    public void caseNaturalConstant(NaturalConstant v){
        if(isMathint){
            result = efactory.numeral(v.getValue());
        }else{
            // Unlike int constants, the width here comes from the constant's printed type.
            result = efactory.id(efactory.symbol(String.format("bv%d", v.getValue())), Collections.singletonList(efactory.numeral( InspectJConfigure.getInstance().getBitWidth(v.getType().toString()))));
        }
    }

    public void caseNeExpr(final NeExpr v) {
        // x != y becomes (not (= x y)).
        result = efactory.fcn(efactory.symbol("not"), new IExpr[]{caseBinopExpr("=", v)});
    }


    public void caseNegExpr(final NegExpr v) {
        // Rewritten as 0 - op so the subtraction case picks - or bvsub for the current mode, e.g.
        // -x becomes (- 0 x) with math integers.
        result = convert(Jimple.v().newSubExpr(IntConstant.v(0), v.getOp()));
    }

    public void caseNullConstant(final NullConstant v) {
        // Only InspectJNullConstant is translated; a plain Soot null constant throws.
        throw new NotImplementedException();
    }

    public void caseOrExpr(final OrExpr v) {
        result = caseBitwiseExpr("or", "bvor", v);
    }


    public void caseRemExpr(final RemExpr v) {
        if(isMathint){
            result = towardZero("mod", convert(v.getOp1()), convert(v.getOp2()));
        }else if (InspectJConfigure.getInstance().isUnsigned()) {
            result = caseBinopExpr("bvurem", v);
        } else
            result = caseBinopExpr("bvsrem", v);
    }

    public void caseShlExpr(final ShlExpr v) {
        if(isMathint){
            throw new InspectJException("Shift left operator is not supported in math integer in smt-lib2");
        }else {
            result = caseBinopExpr("bvshl", v);
        }
    }

    public void caseShrExpr(final ShrExpr v) {
        if(isMathint){
            throw new InspectJException("Shift right operator is not supported in math integer in smt-lib2");
        }else {
            // >> maps to the arithmetic shift bvashr, while >>> below maps to the logical bvlshr.
            result = caseBinopExpr("bvashr", v);
        }
    }


    public void caseSubExpr(final SubExpr v) {
        if(isMathint){
            result = caseBinopExpr("-", v);
        }else{
            result = caseBinopExpr("bvsub", v);
        }
    }

    public void caseThisRef(final ThisRef v) {
        super.caseThisRef(v);
    }

    public void caseUshrExpr(final UshrExpr v) {
        if(isMathint){
            throw new InspectJException("unsigned Shift right operator is not supported in math integer in smt-lib2");
        }else {
            result = caseBinopExpr("bvlshr", v);
        }
    }

    public void caseXorExpr(final XorExpr v) {
        result = caseBitwiseExpr("xor", "bvxor", v);
    }

    /**
     * Java's / or % (op "div" or "mod") on math integers: Java rounds towards zero, SMT-LIB's div and mod
     * agree with it for a dividend l >= 0, so a negative one is negated before and after.
     */
    public IExpr towardZero(final String op, final IExpr l, final IExpr r) {
        // Worked case: -7 / 2 gives -(div 7 2) = -3 and -7 % 2 gives -(mod 7 2) = -1, both
        // matching Java, where plain SMT-LIB div and mod would give -4 and 1.
        IExpr negated = efactory.fcn(efactory.symbol("-"), new IExpr[]{efactory.fcn(efactory.symbol(op), new IExpr[]{efactory.fcn(efactory.symbol("-"), new IExpr[]{l}), r})});
        return efactory.fcn(efactory.symbol("ite"), new IExpr[]{efactory.fcn(efactory.symbol(">="), new IExpr[]{l, efactory.numeral(0)}),
                efactory.fcn(efactory.symbol(op), new IExpr[]{l, r}), negated});
    }

    public IExpr convert(final Value val) {
        val.apply(this);
        return result;
    }

    public IExpr.ILiteral convertToLiteral(final Value val) {
        IExpr result = convert(val);
        // Rejects a term that is not a literal, e.g. an addition, which becomes a function
        // application.
        if (!(result instanceof IExpr.ILiteral)) {
            throw new RuntimeException("Cannot convert " + val + " to literal (result is " + result + ").");
        }
        return (IExpr.ILiteral) result;
    }

    public void defaultCase(final Object v) {
        // Reached by every value kind without its own case here, and by caseCastExpr for a cast
        // that changes type.
        throw new UnsupportedOperationException(String.format("Unsupported Value: %s", v));
    }
}
