/*
 * Translates parsed JML specification expressions into Z3 formulas, using bit-vectors for numbers
 * and references and Z3 booleans for conditions. Each visit method stores its translation in the
 * shared result field, and convert runs the visitor on a node and reads that field back.
 * Subexpressions are translated through nested convert calls, so each visit method captures its
 * children's results as return values before result is overwritten again. Fields, array contents,
 * array lengths, allocation indices and parameters become Z3 functions or constants whose names
 * carry a version suffix from the pre-state or post-state map, and \old switches to the pre-state
 * map only while its operand is translated.
 */
package edu.kit.iti.asa.inspectj.application.slicing.translate;

import com.microsoft.z3.BitVecExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.Sort;
import com.microsoft.z3.Z3Exception;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;
import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor;
import edu.kit.iti.asa.inspectj.util.Names;

import java.rmi.UnexpectedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jmlspecs.checker.JmlFormalParameter;
import org.jmlspecs.checker.JmlOldExpression;
import org.jmlspecs.checker.JmlPredicate;
import org.jmlspecs.checker.JmlReachExpression;
import org.jmlspecs.checker.JmlRelationalExpression;
import org.jmlspecs.checker.JmlResultExpression;
import org.jmlspecs.checker.JmlSpecExpression;
import org.jmlspecs.checker.JmlSpecQuantifiedExpression;
import org.jmlspecs.checker.JmlVariableDefinition;
import org.multijava.mjc.CBooleanType;
import org.multijava.mjc.CClassType;
import org.multijava.mjc.CNumericType;
import org.multijava.mjc.CType;
import org.multijava.mjc.JAddExpression;
import org.multijava.mjc.JArrayAccessExpression;
import org.multijava.mjc.JArrayLengthExpression;
import org.multijava.mjc.JBooleanLiteral;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JConditionalAndExpression;
import org.multijava.mjc.JConditionalExpression;
import org.multijava.mjc.JConditionalOrExpression;
import org.multijava.mjc.JDivideExpression;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JLocalVariableExpression;
import org.multijava.mjc.JMinusExpression;
import org.multijava.mjc.JModuloExpression;
import org.multijava.mjc.JMultExpression;
import org.multijava.mjc.JNameExpression;
import org.multijava.mjc.JOrdinalLiteral;
import org.multijava.mjc.JParenthesedExpression;
import org.multijava.mjc.JPhylum;
import org.multijava.mjc.JRelationalExpression;
import org.multijava.mjc.JThisExpression;
import org.multijava.mjc.JUnaryExpression;
import org.multijava.mjc.JVariableDefinition;

/**
 * Visitor that turns one JML expression tree into a Z3 expression built in the context shared
 * through InspectJConfigure; one instance can translate several trees, but it keeps per-call state
 * in result and state.
 */
public class JmlSlicingVisitor extends JmlBaseVisitor {

	/**
	 * Chooses which version map supplies the numeric suffix for state-dependent names.
	 */
	private enum State {
		POST_STATE,
		PRE_STATE
	}

	private final InspectJConfigure config = InspectJConfigure.getInstance();
	private final Context ctx = InspectJConfigure.getInstance().getZ3Context();
	/**
	 * Version numbers keyed by unsuffixed name; a name with no entry is given suffix 0 in either
	 * map.
	 */
	private final Map<String, Integer> postState;
	private final Map<String, Integer> preState;
	/**
	 * Output slot of the most recent visit. A visit that hits a Z3Exception or an unhandled
	 * operator leaves the value from the last nested conversion here.
	 */
	protected Expr result;
	/**
	 * Current naming state; visitJmlOldExpression changes it and then restores it.
	 */
	private State state = null;
	

	/**
	 * An empty post-state map selects PRE_STATE, so names are then versioned from pre_state;
	 * otherwise POST_STATE is used until an \old operand is reached.
	 */
	public JmlSlicingVisitor(Map<String, Integer> pre_state, Map<String, Integer> post_state) {
		this.preState = pre_state;
		this.postState = post_state;
		if (post_state.isEmpty()) {
			this.state = State.PRE_STATE;
		} else {
			this.state = State.POST_STATE;
		}
	}

	/**
	 * Returns whatever the visit stored in result, so callers must use the return value at once,
	 * before the next convert call replaces it.
	 */
	public Expr convert(JPhylum expr) {
		expr.accept(this);
		return this.result;
	}

	/**
	 * Boolean types map to Bool, numeric types to a bit-vector of the global width, class types to
	 * a bit-vector whose width is configured per type name, and any other type to an unbounded Int
	 * sort.
	 */
	private Sort findSort(CType t) {
		if (t instanceof CBooleanType){
			return ctx.mkBoolSort();
		}else if(t instanceof CNumericType){
			return ctx.mkBitVecSort(config.getBitwidth());
		}else if(t instanceof CClassType){
			return ctx.mkBitVecSort(config.getBitWidth(t.toString()));
		}else{
			return ctx.mkIntSort();
		}		
	}

	@Override
	public void visitAddExpression(JAddExpression expr) {
		// The left operand is converted before the right; the casts throw ClassCastException if an
		// operand did not translate to a bit-vector.
		BitVecExpr l = (BitVecExpr) this.convert(expr.left());
		BitVecExpr r = (BitVecExpr) this.convert(expr.right());
		try {
			this.result = this.ctx.mkBVAdd(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void visitArrayAccessExpression(JArrayAccessExpression expr) {
		try {
			// Array contents are one binary function per array type, applied to the array
			// reference and the index, so a store that bumps the version selects a new function.
			String name = String.format("%s!!values", Names.typeName(expr.prefix().getType()));
			switch (this.state) {
			case POST_STATE:
				// If postState maps the base name to 3, the function is named with suffix _3; with
				// no entry it gets _0.
				name = String.format("%s_%d", name, this.postState.containsKey(name) ? this.postState.get(name) : 0);
				break;
			case PRE_STATE:
				name = String.format("%s_%d", name, this.preState.containsKey(name) ? this.preState.get(name) : 0);
				break;
			default:
				break;
			}
			// Z3 identifies a declaration by its name and signature, so every access with the same
			// versioned name uses the same function.
			final FuncDecl fd = this.ctx.mkFuncDecl(name, new Sort[] { findSort(expr.prefix().getType()), findSort(expr.accessor().getType()) }, findSort(expr.getType()));
			this.result = this.ctx.mkApp(fd, new Expr[] { this.convert(expr.prefix()), this.convert(expr.accessor()) });
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitArrayLengthExpression(JArrayLengthExpression expr) {
		try {
			// Array lengths are a unary function per array type from the reference to its length,
			// versioned like array contents.
			String name = String.format("%s!!lengths", Names.typeName(expr.prefix().getType()));
			switch (this.state) {
			case POST_STATE:
				name = String.format("%s_%d", name, this.postState.containsKey(name) ? this.postState.get(name) : 0);
				break;
			case PRE_STATE:
				name = String.format("%s_%d", name, this.preState.containsKey(name) ? this.preState.get(name) : 0);
				break;
			default:
				break;
			}
			final FuncDecl fd = this.ctx.mkFuncDecl(name, findSort(expr.prefix().getType()), findSort(expr.getType()));
			this.result = this.ctx.mkApp(fd, new Expr[] { this.convert(expr.prefix()) });
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void visitBooleanLiteral(JBooleanLiteral expr) {
		try {
			// Sets result to the Z3 constant matching the literal's value.
			if (expr.booleanValue() == true) {
				this.result = this.ctx.mkTrue();
			} else if (expr.booleanValue() == false) {
				this.result = this.ctx.mkFalse();
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void visitConditionalAndExpression(JConditionalAndExpression expr) {
		// Both operands are converted before the conjunction is built, with no short-circuit
		// ordering in the formula.
		BoolExpr l = (BoolExpr) this.convert(expr.left());
		BoolExpr r = (BoolExpr) this.convert(expr.right());
		try {
			this.result = this.ctx.mkAnd(l, r);
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void visitConditionalExpression(JConditionalExpression expr) {
		try {
			// The condition must translate to a boolean, and both branches must have the same sort
			// for mkITE to succeed.
			this.result = this.ctx.mkITE((BoolExpr) this.convert(expr.cond()), this.convert(expr.left()), this.convert(expr.right()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitConditionalOrExpression(JConditionalOrExpression expr) {
		try {
			this.result = this.ctx.mkOr((BoolExpr) this.convert(expr.left()), (BoolExpr) this.convert(expr.right()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitDivideExpression(JDivideExpression expr) {
		try {
			// Signed bit-vector division, which rounds toward zero like Java integer division.
			this.result = this.ctx.mkBVSDiv((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitEqualityExpression(JEqualityExpression expr) {
		try {
			// mkEq needs both sides to have the same sort, so a comparison between a bit-vector
			// and a boolean fails in Z3.
			switch (expr.oper()) {
			case 18: // ==
				this.result = this.ctx.mkEq(this.convert(expr.left()), this.convert(expr.right()));
				break;
			case 19: // !=
				this.result = this.ctx.mkNot(this.ctx.mkEq(this.convert(expr.left()), this.convert(expr.right())));
				break;
			// Any other operator code only prints a trace, so result is left as it was.
			default:
				try {
					throw new UnexpectedException(expr.toString());
				} catch (UnexpectedException e) {
					e.printStackTrace();
				}
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void visitFieldExpression(JClassFieldExpression expr) {
		try {
			// A field becomes a versioned unary function named after its Java name, mapping the
			// owner's reference to the field value.
			String name = expr.getField().getField().getJavaName();
			switch (this.state) {
			case POST_STATE:
				name = String.format("%s_%d", name, this.postState.containsKey(name) ? this.postState.get(name) : 0);
				break;
			case PRE_STATE:
				name = String.format("%s_%d", name, this.preState.containsKey(name) ? this.preState.get(name) : 0);
				break;
			default:
				break;
			}
			FuncDecl fd = this.ctx.mkFuncDecl(name, findSort(expr.prefix().getType()), findSort(expr.getType()));
			this.result = this.ctx.mkApp(fd, new Expr[] { this.convert(expr.prefix())});
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitInspectJJmlNullLiteral(InspectJJmlNullLiteral literal) {
		try {
			// null becomes the zero bit-vector at the width configured for the literal's type.
			this.result = this.ctx.mkBV(0, config.getBitWidth(literal.getType().toString()));		
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A negative value is shifted into the unsigned range: with width 8, -1 becomes 256 - 1 = 255,
	 * that is its two's-complement bits. Integer.MAX_VALUE is clamped to the largest signed value
	 * of the width, 127 for width 8; other values are passed unchanged.
	 */
	@Override
	protected void visitIntLiteral(int value) {
		try {
			if (value < 0) {
				long signed = (long) (Math.pow(2,InspectJConfigure.getInstance().getBitwidth()) + value);
				this.result = this.ctx.mkBV(signed, config.getBitwidth());
			} else if (value == Integer.MAX_VALUE) {
				long max = (long) (Math.pow(2, InspectJConfigure.getInstance().getBitwidth() - 1) - 1);
				this.result = this.ctx.mkBV(max, config.getBitwidth());
			} else {
				this.result = this.ctx.mkBV(value, config.getBitwidth());
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitJmlFormalParameter(JmlFormalParameter expr) {
		try {
			// Parameters are named by position; index 0 with no map entry becomes "@parameter0_0".
			String name = String.format("@parameter%d", expr.index());
			// Reads preState only in PRE_STATE; every other state uses postState.
			Map<String, Integer> s = this.state == State.PRE_STATE ? this.preState : this.postState;
			name = String.format("%s_%d", name, s.containsKey(name) ? s.get(name) : 0);
			result = this.ctx.mkConst(name, this.findSort(expr.getType()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitJmlOldExpression(JmlOldExpression expr) {
		// Saving and restoring the state limits pre-state naming to the \old operand, and
		// restoring the saved value rather than POST_STATE keeps nested \old expressions correct.
		State s = this.state;
		this.state = State.PRE_STATE;
		this.result = this.convert(expr.specExpression());
		this.state = s;
	}

	@Override
	public void visitJmlPredicate(JmlPredicate expr) {
		this.result = this.convert(expr.specExpression());
	}

	@Override
	public void visitJmlReachExpression(JmlReachExpression expr) {
		this.result = this.convert(expr.storeRefExpression());
	}

	@Override
	public void visitJmlRelationalExpression(JmlRelationalExpression expr) {
		try {
			// The ordering comparisons use signed bit-vector predicates, matching Java's signed
			// int comparison.
			switch (expr.oper()) {
			case 14: // <
				this.result = this.ctx.mkBVSLT((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
				break;
			case 15: // <=
				this.result = this.ctx.mkBVSLE((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
				break;
			case 16: // >
				this.result = this.ctx.mkBVSGT((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
				break;
			case 17: // >=
				this.result = this.ctx.mkBVSGE((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
				break;
			case 28: // <==>
				// Equivalence is expressed as equality of two booleans; the right operand is
				// converted first.
				this.result = this.ctx.mkEq(this.convert(expr.right()), this.convert(expr.left()));
				break;
			case 30: // ==>
				this.result = this.ctx.mkImplies((BoolExpr) this.convert(expr.left()), (BoolExpr) this.convert(expr.right()));
				break;
			case 31: // <==
				// The reverse implication is built by swapping the operands of mkImplies.
				this.result = this.ctx.mkImplies((BoolExpr) this.convert(expr.right()), (BoolExpr) this.convert(expr.left()));
				break;
			default:
				// This exception is not a Z3Exception, so the catch below does not handle it and
				// it leaves convert.
				throw new UnsupportedOperationException(String.format("expression %s", expr));
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitJmlResultExpression(JmlResultExpression expr) {
		try {
			// \result always uses the fixed name "@result_1", whatever the current state or maps
			// contain.
			String name = "@result_1";
			if (expr.getType() instanceof CClassType) {
				result = this.ctx.mkBVConst(name, config.getBitWidth(expr.getType().toString()));
			} else if (expr.getType() instanceof CNumericType) {
				result = this.ctx.mkBVConst(name, config.getBitWidth(expr.getType().toString()));
			} else if (expr.getType() instanceof CBooleanType) {
				result = this.ctx.mkConst(name, this.ctx.mkBoolSort());
			} else {
				// Any result type that is not a class, numeric or boolean type raises
				// InspectJException.
				throw new InspectJException(expr.toString());
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void visitJmlSpecExpression(JmlSpecExpression spec) {
		result = this.convert(spec.expression());
	}

	@Override
	public void visitJmlSpecQuantifiedExpression(JmlSpecQuantifiedExpression expr) {
		try {
			// args collects one bit-vector constant per bound variable; nullable collects one
			// range guard per class-typed bound variable, in declaration order.
			List<Expr> args = new ArrayList<Expr>();
			List<BoolExpr> nullable = new ArrayList<BoolExpr>();
			BoolExpr nonNull;
			BoolExpr notNull;
			for (JVariableDefinition definition : expr.quantifiedVarDecls()) {
				
				if (definition.getType().isClassType()) {
					//TODO null is a constant เพิ่มอีก 1 constant
					//maybe have to look at type
					if (definition.isDeclaredNonNull()) {
						 notNull = this.ctx.mkNot(this.ctx.mkEq(this.ctx.mkConst(Names.typeName(definition.getType()) + "!!null",
								this.findSort(definition.getType())),	this.ctx.mkConst("0", this.findSort(definition.getType()))));
					}
					// Allocation index constant for the variable's type, versioned under the
					// current state.
					String name = String.format("%s!!allocIndex", Names.typeName(definition.getType()));
					switch (this.state) {
					case POST_STATE:
						name = String.format("%s_%d", name,
								this.postState.containsKey(name) ? this.postState.get(name) : 0);
						break;
					case PRE_STATE:
						name = String.format("%s_%d", name, this.preState.containsKey(name) ? this.preState.get(name) : 0);
						break;
					default:
						break;
					}
					// the quantified object must lie within the allocated range
					notNull = this.ctx.mkBVULE(
							this.ctx.mkBVConst(definition.ident(),
									config.getBitWidth(definition.getType().toString())),
							this.ctx.mkBVConst(name, config.getBitWidth(definition.getType().toString())));
					// For a variable declared non-null, the range guard is strengthened with
					// inequality to the type's null constant.
					if (definition.isDeclaredNonNull()) {
						nonNull = this.ctx.mkNot(this.ctx.mkEq(this.ctx.mkBVConst(definition.ident(),
								config.getBitWidth(definition.getType().toString())),	this.ctx.mkConst(Names.typeName(definition.getType()) + "!!null",
										this.findSort(definition.getType()))));
						notNull =  this.ctx.mkAnd(nonNull, notNull);
					}
					nullable.add(notNull);
				}
				// Every bound variable, whatever its type, is bound as a bit-vector of the width
				// configured for its type name.
				args.add(this.ctx.mkBVConst(definition.ident(), config.getBitWidth(definition.getType().toString())));
			}
			// Slot 0 holds the range predicate, or true without one, and the remaining slots hold
			// the guards: a predicate p and two class-typed variables with guards g1 and g2 give
			// And(p, g1, g2).
			BoolExpr[] forall = new BoolExpr[nullable.size() + 1];

			if (expr.hasPredicate()) {
				forall[0] = (BoolExpr) this.convert(expr.predicate());
			} else {
				forall[0] = this.ctx.mkTrue();
			}
			for (int i = 1; i < forall.length; i++) {
				forall[i] = nullable.get(i-1);
			}
			BoolExpr predicate = this.ctx.mkAnd(forall);
			// The body refers to the bound variables through constants with the same names, which
			// the quantifier then binds.
			BoolExpr body = (BoolExpr) this.convert(expr.specExpression()); 
			BoolExpr universalbody;
			BoolExpr existentialbody;

			// The universal form states guard implies body and the existential form states guard
			// and body; both use weight 1 with no patterns and no skolem or quantifier ids.
			switch (expr.oper()) {
			case 32: // \forall
				universalbody = this.ctx.mkImplies(predicate, body);
				this.result = this.ctx.mkForall(args.toArray(new Expr[args.size()]), universalbody, 1, null, null, null, null);
				break;
			case 33: // \exists
				existentialbody = this.ctx.mkAnd(predicate, body);
				this.result = this.ctx.mkExists(args.toArray(new Expr[args.size()]), existentialbody, 1, null, null, null, null);
				break;
			default:
				throw new UnsupportedOperationException(String.format("expression %s", expr));
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitJmlVariableDefinition(JmlVariableDefinition definition) {
		try {
			// Variables become constants named only by their identifier, with no version suffix,
			// so equal names and sorts give the same Z3 constant.
			this.result = this.ctx.mkConst(definition.ident(), findSort(definition.getType()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitLocalVariableExpression(JLocalVariableExpression expr) {
		// A variable use is translated through its definition, so it shares the definition's
		// constant.
		this.result = this.convert(expr.variable());
	}

	@Override
	public void visitMinusExpression(JMinusExpression expr) {
		try {
			this.result = this.ctx.mkBVSub((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitModuloExpression(JModuloExpression expr) {
		try {
			// Signed remainder, whose sign follows the dividend just like Java's % operator.
			this.result = this.ctx.mkBVSRem((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitMultExpression(JMultExpression expr) {
		try {
			// Bit-vector multiplication wraps modulo two to the power of the width, like Java int
			// overflow.
			this.result = this.ctx.mkBVMul((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void visitNameExpression(JNameExpression name) {
		try {
			// Unresolved names become unversioned bit-vector constants named by their source text,
			// with the width configured for their type.
			this.result = this.ctx.mkBVConst(name.toString(), config.getBitWidth(name.getType().toString()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void visitOrdinalLiteral(JOrdinalLiteral expr) {
		try {
			// Same encoding as visitIntLiteral, applied to the literal's int value.
			int value = expr.numberValue().intValue();
			if (value < 0) {
				long signed = (long) (Math.pow(2, InspectJConfigure.getInstance().getBitwidth()) + value);
				this.result = this.ctx.mkBV(signed, config.getBitwidth());
			} else if (value == Integer.MAX_VALUE) {
				long max = (long) (Math.pow(2, InspectJConfigure.getInstance().getBitwidth() - 1) - 1);
				this.result = this.ctx.mkBV(max, config.getBitwidth());
			} else {
				this.result = this.ctx.mkBV(value, config.getBitwidth());
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void visitParenthesedExpression(JParenthesedExpression expr) {
		// Parentheses carry no meaning in the formula, so the inner expression is translated
		// directly.
		JExpression exp = expr.unParenthesize();
		this.result = this.convert(exp);
	}
	

	@Override
	public void visitRelationalExpression(JRelationalExpression expr) {
				try {
					// Handles a subset of the JML relational operators above; equivalence and
					// reverse implication are not accepted here and end in the exception.
					switch (expr.oper()) {
					case 14: // <
						this.result = this.ctx.mkBVSLT((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
						break;
					case 15: // <=
						this.result = this.ctx.mkBVSLE((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
						break;
					case 16: // >
						this.result = this.ctx.mkBVSGT((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
						break;
					case 17: // >=
						this.result = this.ctx.mkBVSGE((BitVecExpr) this.convert(expr.left()), (BitVecExpr) this.convert(expr.right()));
						break;
					case 30: // ==>
						this.result = this.ctx.mkImplies((BoolExpr) this.convert(expr.left()), (BoolExpr) this.convert(expr.right()));
						break;
					default:
						throw new UnsupportedOperationException(String.format("expression %s", expr));
					}
				} catch (Z3Exception e) {
					e.printStackTrace();
				}


	}

	@Override
	public void visitThisExpression(JThisExpression expr) {
		try {
			// The receiver is always the fixed constant "@this_0" and is not versioned by either
			// map.
			this.result = this.ctx.mkBVConst("@this_0", config.getBitWidth(expr.getType().toString()));
		} catch (Z3Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void visitUnaryExpression(JUnaryExpression expr) {
		try {
				// Unary minus uses two's-complement negation; logical not needs a boolean operand,
				// and any other operator code throws.
				switch (expr.oper()) {
				
				case 2: // unary minus
						this.result = this.ctx.mkBVNeg((BitVecExpr) this.convert(expr.expr()));
					
				break;
				case 13: // logical not
					this.result = this.ctx.mkNot((BoolExpr) this.convert(expr.expr()));
				break;
			default:
				throw new UnsupportedOperationException(String.format("expression %s", expr));
			}
		} catch (Z3Exception e) {
			e.printStackTrace();
		}
		
	}

	

}
