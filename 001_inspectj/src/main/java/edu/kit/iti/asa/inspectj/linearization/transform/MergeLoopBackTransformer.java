/*
 * Rewrites a method body so that the first exit of a loop is reached from just one statement
 * inside that loop. A helper searches for a loop whose first exit has several in-loop
 * predecessors. The transform then appends a nop and a goto to that exit, redirects each such
 * predecessor to the nop, and searches the changed body again until no such loop is left.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import soot.Body;
import soot.BodyTransformer;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.Stmt;
import soot.jimple.internal.JGotoStmt;
import soot.jimple.internal.JIfStmt;
import soot.jimple.toolkits.annotation.logic.Loop;
import soot.jimple.toolkits.annotation.logic.LoopFinder;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.UnitGraph;

public class MergeLoopBackTransformer extends BodyTransformer {

		/**
		 * Returns the first loop whose first exit has more than one predecessor among the loop's
		 * own statements, or null if there is none; only the first exit of each loop is checked.
		 */
		private Loop getLoop(Body b)
		{
			final LoopFinder loopFinder = new LoopFinder();
			loopFinder.transform(b);
			final Collection<Loop> loops = loopFinder.getLoops(b);
			for (final Loop l: loops) {
				final Stmt exit = l.getLoopExits().iterator().next();
				
	            final UnitGraph graph = new BriefUnitGraph(b);
	            final Set<Unit> prevUnits = new HashSet<Unit>();
	            
	            for (Unit u: graph.getPredsOf(exit))
	            {
	            	if (l.getLoopStatements().contains(u))
	            		prevUnits.add(u);
	            }
	            
	            if (prevUnits.size()>1)
	            	return l;
			}
			return null;
		}
		
		@Override
		protected void internalTransform(final Body b, final String phaseName, final Map options) {
			SootMethod method = b.getMethod();
	        Loop l = null;
	        // repeat while some loop exit has more than one predecessor inside the loop
	        while ((l=getLoop(method.retrieveActiveBody()))!=null)
	        {
	        	final Stmt exit = l.getLoopExits().iterator().next();
	        	
	            final UnitGraph graph = new BriefUnitGraph(method.retrieveActiveBody());
	            final Set<Unit> prevUnits = new HashSet<Unit>();
	            
	            for (Unit u: graph.getPredsOf(exit))
	            {
	            	if (l.getLoopStatements().contains(u))
	            		prevUnits.add(u);
	            }
	            
	            if (prevUnits.size()>1)
	            	
	            {
		        	// The nop and its goto go at the end of the chain, so the nop becomes the one
		        	// statement that leads to the exit from all redirected predecessors.
		        	Unit nop = Jimple.v().newNopStmt();
		            method.retrieveActiveBody().getUnits().add(nop);
		            method.retrieveActiveBody().getUnits().insertAfter(Jimple.v().newGotoStmt(exit), nop);
	
		        	for (Unit prev: prevUnits)
		        	{
		        		if (prev instanceof JIfStmt)
		        		{
		            		JIfStmt real = (JIfStmt)prev;
		            		Stmt thenStmt = real.getTarget();
		            		// When the if falls through into the exit, a goto to the nop is placed
		            		// right after the if as its new fall-through.
		            		Stmt elseStmt = (Stmt)method.retrieveActiveBody().getUnits().getSuccOf(real);
		
		            		if (thenStmt.equals(exit))
		            		{
		            			real.setTarget(nop);
		            		}
		            		else if (elseStmt.equals(exit))
		            			method.retrieveActiveBody().getUnits().insertAfter(Jimple.v().newGotoStmt(nop), real);
		        		}
		        		else if (prev instanceof JGotoStmt)
		        		{
		        			JGotoStmt real = (JGotoStmt)prev;
		        			Stmt target = (Stmt)real.getTarget();
		        			if (target.equals(exit))
		        			{
		        				real.setTarget(nop);
		        			}
		        			else
		        				throw new RuntimeException();
		        		}
		        		else {
		        			// Any other predecessor falls through into the exit, so a goto to the
		        			// nop is inserted right after it.
		        			method.retrieveActiveBody().getUnits().insertAfter(Jimple.v().newGotoStmt(nop), prev);
		        		}
		        	}
	            }
	        }
		}
	}
