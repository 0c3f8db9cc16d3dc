/*
 * Turns Soot Jimple values into Z3 expressions. convert applies this visitor to a value, and the
 * matching case method stores its translation in the shared result field, which convert then
 * returns. Compound expressions call convert on each operand first, so inner translations
 * overwrite result before the outer case assigns the final one. Integer-like values become
 * bit-vectors whose width the configuration looks up by type name, and booleans become Z3 Bool
 * terms. Any value without a case reaches defaultCase and throws UnsupportedOperationException.
 */
package edu.kit.iti.asa.inspectj.application.slicing.translate;

import com.microsoft.z3.BitVecExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.Sort;
import com.microsoft.z3.Z3Exception;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;
import edu.kit.iti.asa.inspectj.linearization.BooleanConstant;
import edu.kit.iti.asa.inspectj.linearization.InspectJNullConstant;
import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.NaturalConstant;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureTraverseSwitch;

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

class JavaExprVisitor extends JimplePureTraverseSwitch {
	/**
	 * Both fields come from the configuration singleton, so every term is built in one shared Z3
	 * context and can be combined with terms built elsewhere from the same context.
	 */
	private final InspectJConfigure config = InspectJConfigure.getInstance();
	private final Context ctx =InspectJConfigure.getInstance().getZ3Context();

	/**
	 * Holds the last translation written by a case method, and convert reads it right after apply,
	 * so each case must assign it before returning. A case that catches a Z3Exception leaves it
	 * unassigned, so convert then returns whatever the field held before.
	 */
	private Expr result;

	@Override
	public void caseAddExpr(AddExpr v) {
		// Op1 is translated and kept in a local before op2 is converted, because the second
		// convert call overwrites result. Bit-vector addition wraps modulo 2 to the bit width.
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			result = ctx.mkBVAdd(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void caseAndExpr(AndExpr v) {
		// Non-boolean operands are combined bitwise. Boolean ones, where Jimple may write true as
		// 1, go through convertBool.
		if (!isBoolean(v)) {
			result = ctx.mkBVAND((BitVecExpr) convert(v.getOp1()), (BitVecExpr) convert(v.getOp2()));
			return;
		}
		BoolExpr l = convertBool(v.getOp1());
		BoolExpr r = convertBool(v.getOp2());
		try {
			result = ctx.mkAnd(l,r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	// &, | and ^ on booleans (Jimple writes true as the int constant 1 there, as in b ^ 1) or on bit-vectors
	private boolean isBoolean(BinopExpr v) {
		return v.getOp1().getType() instanceof BooleanType || v.getOp2().getType() instanceof BooleanType;
	}

	/**
	 * An int literal becomes a Bool by a nonzero test, so 1 becomes true and 0 becomes false. Any
	 * other value must already translate to a Bool, or the cast fails.
	 */
	private BoolExpr convertBool(Value val) {
		if (val instanceof IntConstant)
			return ctx.mkBool(((IntConstant) val).value != 0);
		return (BoolExpr) convert(val);
	}

	@Override
	public void caseBooleanConstant(BooleanConstant v) {
		try {
			// The constant's text is compared ignoring case. Text that is neither true nor false
			// leaves result unassigned.
			if(v.getValue().equalsIgnoreCase("true"))
				result = ctx.mkTrue();
			else if(v.getValue().equalsIgnoreCase("false"))
				result = ctx.mkFalse();
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseCastExpr(CastExpr v) {
		// only a cast to the operand's own type, as Soot writes (int) -1
		if (!v.getCastType().equals(v.getOp().getType())) {
			// defaultCase throws, so the translation below runs only for casts to the operand's
			// own type.
			defaultCase(v);
		}
		result = convert(v.getOp());
	}

	@Override
	public void caseDivExpr(DivExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			// Signed division truncates toward zero as Java does, for example -7 / 2 gives -3.
			result = ctx.mkBVSDiv(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseEqExpr(EqExpr v) {
		// Equality accepts any sort, so it serves Bool and bit-vector operands alike, as long as
		// both sides share a sort.
		Expr l = convert(v.getOp1());
		Expr r = convert(v.getOp2());
		try {
			result =  ctx.mkEq(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void caseGeExpr(GeExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			// The ordering comparisons use signed bit-vector predicates, which read operands as
			// two's complement. With 8 bits, 0xFF counts as -1 and is less than 0.
			result = ctx.mkBVSGE(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseGtExpr(GtExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			result =  ctx.mkBVSGT(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseInspectJNullConstant(InspectJNullConstant v) {
		try {
			// A null constant becomes a free bit-vector constant named by its string form and
			// sized for its type. Uses with the same text and width give the same Z3 term.
			Sort s = ctx.mkBitVecSort(config.getBitWidth(v.getType().toString()));
			result = ctx.mkConst(v.toString(), s);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseIntConstant(IntConstant v) {

		try {
			// The int value is encoded in the width configured for its type name. For example, 5
			// with a width of 32 yields the 32-bit vector 5.
			result = ctx.mkBV(v.value, config.getBitWidth(v.getType().toString()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void caseLeExpr(LeExpr v) {

		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());

		try {
			result = ctx.mkBVSLE(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseLocal(Local v) {
		try {

			// field and array tables are not plain locals and cannot be translated here
			if (v.getType() instanceof InstanceFieldType
					|| v.getType() instanceof ValueTableType) {
				throw new InspectJException();
			}
			// Booleans get the Bool sort, and every other type gets a bit-vector of the configured
			// width.
			Sort rsort = null;
			if(v.getType() instanceof BooleanType)
				rsort = ctx.mkBoolSort();
			else
				rsort = ctx.mkBitVecSort(
						config.getBitWidth(v.getType().toString()));
			// The constant is named after the local, so every use of the same local maps to the
			// same Z3 variable.
			result = ctx.mkConst(v.getName(), rsort);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void caseLtExpr(LtExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			result = ctx.mkBVSLT(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseMulExpr(MulExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			result = ctx.mkBVMul(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseNaturalConstant(NaturalConstant v) {
		try {
			int bw = config.getBitWidth(v.getType().toString());
			// The encoding matches caseIntConstant, except that the value comes from getValue.
			result = ctx.mkBV(v.getValue(),bw);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void caseNeExpr(NeExpr v) {
		Expr l = convert(v.getOp1());
		Expr r = convert(v.getOp2());
		try {
			// Disequality is built as the negation of equality, so it accepts the same operand
			// sorts as caseEqExpr.
			BoolExpr b = ctx.mkEq(l,r);
			result = ctx.mkNot(b);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseNegExpr(NegExpr v) {
		try {
			// Two's-complement negation leaves the minimum value unchanged, as in Java.
			result = ctx.mkBVNeg((BitVecExpr) convert(v.getOp()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void caseNullConstant(NullConstant v) {
		// Plain Jimple null literals get no term. Only InspectJNullConstant is translated.
		throw new NotImplementedException();
	}

	@Override
	public void caseOrExpr(OrExpr v) {
		if (!isBoolean(v)) {
			result = ctx.mkBVOR((BitVecExpr) convert(v.getOp1()), (BitVecExpr) convert(v.getOp2()));
			return;
		}
		BoolExpr l = convertBool(v.getOp1());
		BoolExpr r = convertBool(v.getOp2());
		try {
			result = ctx.mkOr(l,r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseRemExpr(RemExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			// The signed remainder takes the sign of the dividend, like Java's %, so -7 % 2 gives
			// -1.
			result = ctx.mkBVSRem(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseShlExpr(ShlExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			result =  ctx.mkBVSHL(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseShrExpr(ShrExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			// ShrExpr fills with the sign bit and UshrExpr fills with zeros. For 8 bits, 0x80
			// shifted right by 1 gives 0xC0 here and 0x40 in caseUshrExpr.
			result = ctx.mkBVASHR(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseSubExpr(SubExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			result = ctx.mkBVSub(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseThisRef(ThisRef v) {
		try {
			// this is modelled like a null constant: a bit-vector named by its string form, with
			// the width configured for its class type.
			Sort s = ctx.mkBitVecSort(config.getBitWidth(v.getType().toString()));
			result = ctx.mkConst(v.toString(), s);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseUshrExpr(UshrExpr v) {
		BitVecExpr l = (BitVecExpr) convert(v.getOp1());
		BitVecExpr r = (BitVecExpr) convert(v.getOp2());
		try {
			result = ctx.mkBVLSHR(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void caseXorExpr(XorExpr v) {
		if (!isBoolean(v)) {
			result = ctx.mkBVXOR((BitVecExpr) convert(v.getOp1()), (BitVecExpr) convert(v.getOp2()));
			return;
		}
		BoolExpr l = convertBool(v.getOp1());
		BoolExpr r = convertBool(v.getOp2());
		try {
			result = ctx.mkXor(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This is the entry point and the recursive step of every compound case. It dispatches on the
	 * value's runtime type through apply, then returns what that case stored.
	 */
	public Expr convert(Value val) {
		val.apply(this);
		return result;
	}

	@Override
	public void defaultCase(Object v) {
		// This runs for any Jimple value without a case above, and directly from caseCastExpr for
		// casts that change type.
		throw new UnsupportedOperationException(String.format("Unsupported Value: %s", v));
	}

}
