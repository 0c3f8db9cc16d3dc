package edu.kit.iti.asa.inspectj.linearization.transform;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.Type;
import soot.Unit;
import soot.VoidType;
import soot.jimple.GotoStmt;
import soot.jimple.Jimple;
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
        
        if (graph.getTails().size()>1)
        {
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
            		for (Unit pred: new BriefUnitGraph(b).getPredsOf(u)) {
            			if (pred instanceof JGotoStmt) {
            				JGotoStmt real = (JGotoStmt) pred;
                			JAssignStmt assign = new JAssignStmt(retVal, ((JReturnStmt) u).getOp());
                    		b.getUnits().insertBeforeNoRedirect(assign, stmt);
                    		
                    		real.setTarget(assign);
                    		
                    		GotoStmt jump = Jimple.v().newGotoStmt(stmt);
                    		b.getUnits().insertAfter(jump, assign);
                    		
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
                    		JAssignStmt assign = (new JAssignStmt(retVal, ((JReturnStmt) u).getOp()));
                    		b.getUnits().insertAfter(assign, pred);
                    		
                    		GotoStmt jump = Jimple.v().newGotoStmt(stmt);
                    		b.getUnits().insertAfter(jump, assign);
                    		assign.addAllTagsOf(u);
                    	}
            		}
                	
                	b.getUnits().remove(u);
            	}
            	        	
            } else {           
                final JReturnVoidStmt stmt = new JReturnVoidStmt();
                b.getUnits().addLast(stmt);
                
	            for (Unit u: ends)
	            {
	            	// replace u by a nop followed by a jump to the common return
	        		JGotoStmt gotoStmt = new JGotoStmt(stmt);
	        		b.getUnits().insertAfter(gotoStmt, u);
	        		b.getUnits().swapWith(u, new JNopStmt());
	            }
             }
        }
        
	}

}
