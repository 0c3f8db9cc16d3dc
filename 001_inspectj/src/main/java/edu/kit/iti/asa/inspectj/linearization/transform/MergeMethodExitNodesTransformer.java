/*
 * Merges the end points of a method body into one final return. When the unit graph has more than
 * one tail, a common return is appended. For a non-void method it returns a new local, and each
 * returning tail is replaced, on every edge into it, by an assignment of its value to that local
 * followed by a goto to the common return. Throw tails, and in void methods also return tails, are
 * replaced in place by a guard or a nop followed by such a goto.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.integration.IJProgramSpecification;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.multijava.mjc.JBooleanLiteral;
import org.multijava.mjc.JExpression;
import org.multijava.util.compiler.TokenReference;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.Type;
import soot.Unit;
import soot.VoidType;
import soot.jimple.GotoStmt;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.jimple.ThrowStmt;
import soot.jimple.internal.JAssignStmt;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JIfStmt;
import soot.jimple.internal.JNopStmt;
import soot.jimple.internal.JReturnStmt;
import soot.jimple.internal.JReturnVoidStmt;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.UnitGraph;

public class MergeMethodExitNodesTransformer extends BodyTransformer{

	@Override
	protected void internalTransform(final Body b, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		
        final UnitGraph graph = new BriefUnitGraph(b);
        
        // A body with a single tail already has one exit and is left unchanged.
        if (graph.getTails().size()>1)
        {
        	// Tails come from the graph built before any edit, so the common return appended below
        	// is never among them.
        	List<Unit> ends = new ArrayList<Unit>();
    		final Type retType = b.getMethod().getReturnType();
        	// transform each end node into an assign and a goto instruction
            
        	for (Unit end: graph.getTails())
            {
        	  ends.add(end);
            }
            
            if (retType!=null && !(retType instanceof VoidType)) {
            	// we need a return value local here
            	Local retVal = Jimple.v().newLocal("InspectJret", retType);
            	
            	b.getLocals().add(retVal);
            	
            	JReturnStmt stmt = new JReturnStmt(retVal);
            	b.getUnits().addLast(stmt);
            	
            	
            	for (Unit u: ends) {
            		// The goto is inserted before the swap, so the guard that replaces the throw
            		// is followed by a jump to the common return.
            		if (u instanceof ThrowStmt) {
            			b.getUnits().insertAfter(Jimple.v().newGotoStmt(stmt), u);
            			b.getUnits().swapWith(u, exceptionGuard(b));
            			continue;
            		}
            		// A tail that is not a throw is cast to a return. The graph is rebuilt for
            		// each tail because earlier tails have already added and removed units.
            		for (Unit pred: new BriefUnitGraph(b).getPredsOf(u)) {
            			if (pred instanceof JGotoStmt) {
            				JGotoStmt real = (JGotoStmt) pred;
                			JAssignStmt assign = new JAssignStmt(retVal, ((JReturnStmt) u).getOp());
                    		// Inserting without redirect keeps every jump that targets the common
                    		// return pointing at it rather than at the new assignment; the goto is
                    		// then retargeted to the assignment.
                    		b.getUnits().insertBeforeNoRedirect(assign, stmt);
                    		
                    		real.setTarget(assign);
                    		
                    		GotoStmt jump = Jimple.v().newGotoStmt(stmt);
                    		b.getUnits().insertAfter(jump, assign);
                    		
                    		// The assignment takes over the tags of the return it replaces, so
                    		// position information carries over.
                    		assign.addAllTagsOf(u);
                    	} else if (pred instanceof JIfStmt) {
                    		JIfStmt real = (JIfStmt)pred;
                    		if (real.getTarget().equals(u)) {
                    			JAssignStmt assign = new JAssignStmt(retVal, ((JReturnStmt) u).getOp());
                        		b.getUnits().insertBeforeNoRedirect(assign, stmt);
                        		
                        		real.setTarget(assign);
                        		
                        		GotoStmt jump = Jimple.v().newGotoStmt(stmt);
                        		b.getUnits().insertAfter(jump, assign);
                        		           	
                        		
                        		assign.addAllTagsOf(u);
                    		} else {
                    			JAssignStmt assign = (new JAssignStmt(retVal, ((JReturnStmt) u).getOp()));
                        		b.getUnits().insertAfter(assign, pred);
                        		
                        		GotoStmt jump = Jimple.v().newGotoStmt(stmt);
                        		b.getUnits().insertAfter(jump, assign);
                        		assign.addAllTagsOf(u);
                    		}
                    	} else {
                    		// A predecessor that is neither a goto nor an if falls through into
                    		// the return, so the assignment and goto follow it directly.
                    		JAssignStmt assign = (new JAssignStmt(retVal, ((JReturnStmt) u).getOp()));
                    		b.getUnits().insertAfter(assign, pred);
                    		
                    		GotoStmt jump = Jimple.v().newGotoStmt(stmt);
                    		b.getUnits().insertAfter(jump, assign);
                    		assign.addAllTagsOf(u);
                    	}
            		}
                	
                	// Once every incoming edge has its own assignment and goto, the old return is
                	// removed.
                	b.getUnits().remove(u);
            	}
            	        	
            } else {           
                final JReturnVoidStmt stmt = new JReturnVoidStmt();
                b.getUnits().addLast(stmt);
                
	            for (Unit u: ends)
	            {
	            	// replace u by a nop (a throw by its exception guard) followed by a jump to the common return
	        		JGotoStmt gotoStmt = new JGotoStmt(stmt);
	        		b.getUnits().insertAfter(gotoStmt, u);
	        		b.getUnits().swapWith(u, u instanceof ThrowStmt ? exceptionGuard(b) : new JNopStmt());
	            }
             }
        }
        
	}

	/**
	 * The statement that replaces a throw: a thrown exception ends no normal path, so with CHECK_EXCEPTION it is a
	 * violation (assert false), else it is assumed not to occur (assume false), as the exceptions of field and array
	 * accesses are.
	 */
	private Stmt exceptionGuard(Body b) {
		// The specification holds the single expression false in its first list and empty lists in
		// the other three.
		List<JExpression> specs = Collections.<JExpression>singletonList(new JBooleanLiteral(TokenReference.NO_REF, false));
		IJProgramSpecification spec = new IJProgramSpecification(specs, Collections.<JExpression>emptyList(),
				Collections.<JExpression>emptyList(), Collections.<JExpression>emptyList());
		return InspectJConfigure.getInstance().isCheckingException() ? new AssertStmt(b.getMethod(), spec)
				: new AssumeStmt(b.getMethod(), spec);
	}

}
