/*
 * Gives each untyped null a concrete type. First, locals of null type take the type of a
 * reference-typed local with the same name. Then each statement is visited, and a null constant
 * gets a typed replacement: in an assignment it takes the left side's type, in an if comparison
 * the other operand's type, and in a return the method's return type. Null literals in the
 * specifications of assert and assume statements get the type of the other side of their binary
 * expression. Locals must be retyped first so that a type taken from a neighbouring operand is a
 * real one.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import edu.kit.iti.asa.inspectj.integration.IJSpecification;
import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;
import edu.kit.iti.asa.inspectj.linearization.InspectJNullConstant;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;
import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlPureTraverseVisitor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.multijava.mjc.JBinaryExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JNullLiteral;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.NullType;
import soot.RefLikeType;
import soot.Type;
import soot.Unit;
import soot.jimple.AssignStmt;
import soot.jimple.ConditionExpr;
import soot.jimple.IfStmt;
import soot.jimple.NullConstant;
import soot.jimple.ReturnStmt;

public class NullTransformer extends BodyTransformer {
	


	@Override
	protected void internalTransform(final Body b, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		// Replaces untyped null constants by typed ones in assignments, conditions,
		// returns and specifications, and gives null-typed locals their real type.
		// First collect the locals of null type
		List<Local> nullTypeToRealTypes = new ArrayList<Local>();
		
		for (Local local : b.getLocals()) {
			
			// A local literally named null is not retyped.
			if (local.getType() instanceof NullType && !local.getName().equals("null")) {
				nullTypeToRealTypes.add(local);
			}
		}
		// Second collect the locals of a real reference type
		List<Local> realTypes = new ArrayList<Local>();
		
		for (Local local : b.getLocals()){
			
			if (local.getType() instanceof RefLikeType && !(local.getType() instanceof NullType)) {
				realTypes.add(local);
			}
		}
		// Third, compare these two list to recover the real type for null type variable
		for (Local t1 : nullTypeToRealTypes) {
			
			for (Local t2 : realTypes) {
				
				// variables with same name should have same type
				if (t1.getName().equals(t2.getName())) {
					
					// If several reference-typed locals share the name, the last one in the locals
					// chain decides the type.
					t1.setType(t2.getType());
				}

			}
		}
		
	    final Type returnType = b.getMethod().getReturnType();
	    
		for (Iterator<Unit> it = b.getUnits().snapshotIterator(); it.hasNext();) {
			Unit unit = it.next();
	        
			unit.apply(new JimplePureStmtTraverseSwitch() {
				@Override
				public void caseAssertStmt(AssertStmt stmt) {operation(stmt);}

				@Override
				public void caseAssignStmt(AssignStmt stmt) {
					if (stmt.getRightOp().equals(NullConstant.v())) {
						
						stmt.getLeftOp();
						stmt.getRightOpBox().setValue(new InspectJNullConstant(stmt.getLeftOp().getType()));
					}
				}

				@Override
				public void caseAssumeStmt(AssumeStmt stmt) {operation(stmt);}

				@Override
				public void caseIfStmt(IfStmt stmt) {
					ConditionExpr cond = (ConditionExpr)stmt.getCondition();
					
					// Only one side is replaced; if the first operand is null, the second is left
					// as it is. For x == null with x of type Foo, the null becomes a Foo-typed
					// null constant.
					if (cond.getOp1().equals(NullConstant.v())) {
						cond.getOp1Box().setValue(new InspectJNullConstant(cond.getOp2().getType()));
					}
					else if (cond.getOp2().equals(NullConstant.v())) {
						cond.getOp2Box().setValue(new InspectJNullConstant(cond.getOp1().getType()));
					}
				}
				
				@Override
				public void caseReturnStmt(ReturnStmt stmt) {
					if (stmt.getOp().equals(NullConstant.v())) {
						// The return type is read once before the loop, since every return in the
						// body shares it.
						stmt.getOpBox().setValue(new InspectJNullConstant(returnType));
					}
				}
				
				private void operation(AbstractInspectJStmt stmt)
				{
		    		IJSpecification spec = stmt.getSpecs();
		    		
		    		for (JExpression expr: spec.getJExpression())	    				
		    		{
		    			expr.accept(new JmlPureTraverseVisitor()
		    			{
		    				@Override
		    				public void visitBinaryExpression(JBinaryExpression self, String op) {
		    					if (self.left() instanceof JNullLiteral)
		    					{
		    						InspectJJmlNullLiteral lit = new InspectJJmlNullLiteral(self.getTokenReference(), self.right().getType());
		    						self.setLeft(lit);
		    					}
		    					else if (self.right() instanceof JNullLiteral) {
		    						InspectJJmlNullLiteral lit = new InspectJJmlNullLiteral(self.getTokenReference(), self.left().getType());
		    						self.setRight(lit);
		    					}
		    					// Both children are visited after the replacement, so nested
		    					// binary expressions are handled too.
		    					self.left().accept(this);
		    					self.right().accept(this);
		    				}
		    			});
		    		}
				}
			});
		            
		}
	}

}
