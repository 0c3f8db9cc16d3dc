/*
 * Describes a pure method as a function type with a name, a containing type, argument types and a
 * result type. The two convenience constructors take either a JML method call or a JML source
 * method, convert each JML type to a Soot type through findType, and pass the results to the plain
 * constructor.
 */
package edu.kit.iti.asa.inspectj.linearization;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.jmlspecs.checker.JmlSourceMethod;
import org.multijava.mjc.CArrayType;
import org.multijava.mjc.CBooleanType;
import org.multijava.mjc.CClassType;
import org.multijava.mjc.CNumericType;
import org.multijava.mjc.CSpecializedType;
import org.multijava.mjc.CType;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JMethodCallExpression;

import soot.ArrayType;
import soot.BooleanType;
import soot.IntType;
import soot.RefLikeType;
import soot.Scene;
import soot.SootClass;
import soot.Type;

public class PureMethodType extends FunctionType {
	
	private static final long serialVersionUID = 1L;
	private final String name;
	private final Type containerType;
	private final List<Type> argTypes;
	private final Type resultType;

	/**
	 * The receiver type is read from the call's prefix expression, so a call with no prefix fails
	 * here with a NullPointerException.
	 */
	public PureMethodType(final JMethodCallExpression exp) {
		this(exp.ident(), findType(exp.prefix().getType()), findArgTypes(exp),
				findType(exp.getType()));
	}

	public PureMethodType(final JmlSourceMethod jmlsm) {
		this(jmlsm.ident(), findType(jmlsm.receiverType()),
				findArgTypes(jmlsm), findType(jmlsm.returnType()));
	}

	public PureMethodType(final String name, final Type type,
			final List<Type> argTypes, final Type resultType) {
		super();
		this.name = name;
		this.containerType = type;
		this.argTypes = argTypes;
		this.resultType = resultType;
	}

	private static List<Type> findArgTypes(final JMethodCallExpression exp) {
		final List<Type> argTypes = new ArrayList<Type>();
		for (final JExpression e : exp.args()) {
			argTypes.add(findType(e.getType()));
		}
		return argTypes;
	}

	private static List<Type> findArgTypes(final JmlSourceMethod jmlsm) {
		final List<Type> argTypes = new ArrayList<Type>();

		for (final CSpecializedType t : jmlsm.parameters()) {
			argTypes.add(findType(t.staticType()));
		}

		return argTypes;
	}

	/**
	 * Maps JML types onto Soot types: every numeric type collapses to int, booleans stay boolean,
	 * and arrays convert their base type recursively and keep their size. Class types are matched
	 * by full name against every class in the Soot scene, and InspectJException is thrown when
	 * none matches.
	 */
	private static Type findType(final CType ctype) {
		if (ctype instanceof CNumericType) {
			return IntType.v();
		}
		if (ctype instanceof CBooleanType) {
			return BooleanType.v();
		}
		if (ctype instanceof CArrayType) {
			final Type t = findType(((CArrayType) ctype).getBaseType());
			return ArrayType.v(t, ((CArrayType) ctype).getSize());
		}
		if (ctype instanceof CClassType) {
			final String name = ctype.toString();
			for (final SootClass sc : Scene.v().getClasses()) {
				if (sc.getName().equals(name)) {
					return sc.getType();
				}
			}
			throw new InspectJException("jml type " + ctype
					+ " has no corresponding soot type");
		}
		// A null type fails every instanceof check above and ends here, giving a null Soot type;
		// any other unhandled type is logged and rejected.
		if (ctype == null) {
			return null;
		}
		Logging.log(Level.INFO, ctype.getClass().toString());
		throw new InspectJException("jml type " + ctype
				+ " has no corresponding soot type");
	}

	public List<Type> getArgsTypes() {
		return this.argTypes;
	}

	/**
	 * The cast throws ClassCastException if the stored container type is not reference-like.
	 */
	@Override
	public RefLikeType getContainerType() {
		return (RefLikeType) this.containerType;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public Type getResultType() {
		return this.resultType;
	}

	@Override
	public String toString() {
		return "PureMethod(" + this.name + ")";
	}

}
