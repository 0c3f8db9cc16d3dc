/*
 * Walks the statements of a linearized graph and records the names of the types that occur in
 * them, split into a primitive set and a reference set. Ordinary Jimple statements hand the types
 * of their operands to an inner Soot type switch, while assert and assume statements run an inner
 * JML visitor over their specification expressions. Both helpers push the types they find onto
 * their own stacks. The outer methods drain those stacks right after each use, turn each type into
 * a name with Names.typeName and add it to a set, so a repeated type counts once.
 */
package edu.kit.iti.asa.inspectj.context;

import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;
import edu.kit.iti.asa.inspectj.linearization.NaturalType;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleBaseTypeSwitch;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;
import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlPureTraverseVisitor;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import org.jmlspecs.checker.JmlVariableDefinition;
import org.multijava.mjc.CClassType;
import org.multijava.mjc.CStdType;
import org.multijava.mjc.CType;
import org.multijava.mjc.JArrayAccessExpression;
import org.multijava.mjc.JArrayLengthExpression;
import org.multijava.mjc.JBooleanLiteral;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JThisExpression;
import org.multijava.mjc.JUnaryExpression;

import soot.PrimType;
import soot.RefLikeType;
import soot.Type;
import soot.Value;
import soot.jimple.AssignStmt;
import soot.jimple.BinopExpr;
import soot.jimple.IdentityStmt;
import soot.jimple.IfStmt;
import soot.jimple.ReturnStmt;

/**
 * Collect all found types in a linearized graph
 */
public class TypeCollectionSwitch extends JimplePureStmtTraverseSwitch {

	@SuppressWarnings("serial")
	private class anJimpleTypeSwitch extends JimpleBaseTypeSwitch {
		private final Stack<Type> primTypes = new Stack<Type>();
		private final Stack<Type> refTypes = new Stack<Type>();

		private void add(final Type t) {
			// A type that is neither PrimType nor RefLikeType is dropped without a trace.
			if (t instanceof PrimType) {
				primTypes.add(t);
			} else if (t instanceof RefLikeType) {
				refTypes.add(t);
			}
		}

		@Override
		public void caseNaturalType(final NaturalType t) {
			// A NaturalType is unwrapped, so it is filed under its base type's bucket and name.
			defaultCase(t.getBaseType());
		}

		@Override
		public void defaultCase(final Type t) {
			add(t);
		}

		public Stack<Type> getPrimTypes() {
			return primTypes;
		}

		public Stack<Type> getRefTypes() {
			return refTypes;
		}
	}
	/**
	 * Traverses a JML expression tree and pushes the types of selected node kinds. Each override
	 * calls super first, so types found in subexpressions are pushed before the node's own type.
	 */
	private class anJmlTypeSwitch extends JmlPureTraverseVisitor {
		
		private final Stack<CType> primTypes = new Stack<CType>();
		private final Stack<CType> refTypes = new Stack<CType>();

		private void add(CType t) {
			// Every type that is not a CClassType is filed as primitive.
			if (t instanceof CClassType) {
				refTypes.add(t);
			} else {
				primTypes.add(t);
			}
		}

		public Stack<CType> getPrimTypes() {
			return primTypes;
		}

		public Stack<CType> getRefTypes() {
			return refTypes;
		}

		@Override
		public void visitArrayAccessExpression(JArrayAccessExpression self) {
			super.visitArrayAccessExpression(self);
			add(self.getType());
		}

		@Override
		public void visitArrayLengthExpression(JArrayLengthExpression self) {
			super.visitArrayLengthExpression(self);
			add(self.getType());
		}

		@Override
		public void visitBooleanLiteral(JBooleanLiteral self) {
			super.visitBooleanLiteral(self);
			add(self.getType());
		}

		@Override
		public void visitFieldExpression(JClassFieldExpression self) {
			super.visitFieldExpression(self);
			add(self.getType());
		}

		@Override
		public void visitInspectJJmlNullLiteral(
				InspectJJmlNullLiteral self) {
			super.visitInspectJJmlNullLiteral(self);
			add(self.getType());
		}

		@Override
		protected void visitIntLiteral(int value) {
			super.visitIntLiteral(value);
			// Only the int value reaches this hook, so the standard int type is added directly.
			add(CStdType.Integer);
		}

		@Override
		public void visitJmlVariableDefinition(JmlVariableDefinition self) {
			super.visitJmlVariableDefinition(self);
			// A definition without an initializer adds no type.
			if (self.expr() != null) {
				add(self.expr().getType());
			}
		}

		@Override
		public void visitThisExpression(JThisExpression self) {
			super.visitThisExpression(self);
			add(self.getType());
		}

		@Override
		public void visitUnaryExpression(JUnaryExpression self) {
			super.visitUnaryExpression(self);
			// The operand's type is recorded, not the result type of the unary expression.
			add(self.expr().getType());
		}
	}

	/**
	 * Both helpers are shared by all statements, and their stacks act as buffers between a
	 * traversal step and the code that drains them.
	 */
	private final anJimpleTypeSwitch jimplesw = new anJimpleTypeSwitch();
	private final anJmlTypeSwitch jmlsw = new anJmlTypeSwitch();
	/**
	 * These are sets of type names, so a type seen in many statements is stored once.
	 */
	private final Set<String> primTypes = new HashSet<String>();
	private final Set<String> refTypes = new HashSet<String>();

	private void addPrimTypes(final String type) {
		primTypes.add(type);
	}

	private void addRefTypes(final String type) {
		refTypes.add(type);
	}

	private void caseAbstractInspectJStmt(final AbstractInspectJStmt stmt) {
		// Each specification expression is visited on its own, and loops then empty both stacks,
		// because one expression can yield many types.
		for (final JExpression jex : stmt.getSpecs().getJExpression()) {
			jex.accept(jmlsw);
			while (!jmlsw.getRefTypes().isEmpty()) {
				addRefTypes(Names.typeName(jmlsw.getRefTypes().pop()));
			}
			while (!jmlsw.getPrimTypes().isEmpty()) {
				addPrimTypes(Names.typeName(jmlsw.getPrimTypes().pop()));
			}
		}
	}

	@Override
	public void caseArrayLoadStmt(final ArrayLoadStmt stmt) {
		// TODO Should we take teh whole Array into account
		visitJimpleType(stmt.getLeftOp());
		visitJimpleType(stmt.getRightOp());
		visitJimpleType(stmt.getArrayId());
	}

	@Override
	public void caseArrayStoreStmt(final ArrayStoreStmt stmt) {
		// TODO Should we take teh whole Array into account
		visitJimpleType(stmt.getLeftOp());
		visitJimpleType(stmt.getRightOp());
		visitJimpleType(stmt.getArrayId());
		// A store also records the type of the stored right-hand value, besides both operands and
		// the array.
		visitJimpleType(stmt.getRHSValue());
	}

	@Override
	public void caseAssertStmt(final AssertStmt stmt) {
		caseAbstractInspectJStmt(stmt);
	}

	@Override
	public void caseAssignStmt(final AssignStmt stmt) {
		visitJimpleType(stmt.getLeftOp());
		visitJimpleType(stmt.getRightOp());
	}

	@Override
	public void caseAssumeStmt(final AssumeStmt stmt) {
		caseAbstractInspectJStmt(stmt);
	}

	@Override
	public void caseFieldLoadStmt(final FieldLoadStmt stmt) {
		visitJimpleType(stmt.getLeftOp());
		visitJimpleType(stmt.getRightOp());
		visitJimpleType(stmt.getObjectValue());
	}

	@Override
	public void caseFieldStoreStmt(final FieldStoreStmt stmt) {
		visitJimpleType(stmt.getLeftOp());
		visitJimpleType(stmt.getRightOp());
		visitJimpleType(stmt.getRHSValue());
		visitJimpleType(stmt.getObjectValue());
	}

	@Override
	public void caseIdentityStmt(final IdentityStmt stmt) {
		// Only the defined local's type is recorded, and the right side of the identity is not
		// visited.
		visitJimpleType(stmt.getLeftOp());
	}

	@Override
	public void caseIfStmt(final IfStmt stmt) {
		// Only binary conditions contribute, through the types of both operands. Any other
		// condition shape adds nothing.
		if (stmt.getCondition() instanceof BinopExpr) {
			final BinopExpr e = (BinopExpr) stmt.getCondition();
			visitJimpleType(e.getOp1());
			visitJimpleType(e.getOp2());
		}
	}

	@Override
	public void caseReturnStmt(final ReturnStmt stmt) {
		visitJimpleType(stmt.getOp());
	}

	@Override
	public void defaultCase(final Object o) {
		// do nothing, only use "active" statements
	}

	public Set<String> getPrimTypes() {
		return primTypes;
	}

	public Set<String> getRefTypes() {
		return refTypes;
	}

	private void visitJimpleType(final Value v) {
		// The if checks pop at most one entry per stack, matching the single add that defaultCase
		// and caseNaturalType each make for one type. For an int local, one name goes to primTypes
		// and none to refTypes.
		v.getType().apply(jimplesw);
		if (!jimplesw.getRefTypes().isEmpty()) {
			addRefTypes(Names.typeName(jimplesw.getRefTypes().pop()));
		}
		if (!jimplesw.getPrimTypes().isEmpty()) {
			addPrimTypes(Names.typeName(jimplesw.getPrimTypes().pop()));
		}
	}
}
