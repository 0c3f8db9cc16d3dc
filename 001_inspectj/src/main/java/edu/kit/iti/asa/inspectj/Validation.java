/*
 * Walks a body's locals and throws InspectJException at the first local whose name does not end
 * with the decimal text of Names.suffixOf for that local, then calls traverseGraph on the first
 * unit. The constructor keeps its own body and a BriefUnitGraph over it, while internalTransform
 * works on the body passed by Soot. checkLineNumberTag is a static helper that prints, for each
 * unit of a method, its line number tag or the unit itself.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.SootMethod;
import soot.Unit;
import soot.tagkit.LineNumberTag;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.UnitGraph;

// checks that every local variable name in a given method body ends with its unique suffix
public class Validation extends BodyTransformer{
        Body body;
        UnitGraph graph;
        public Validation(Body body){
                this.body = body;
                graph = new BriefUnitGraph(body);
        }
        
        /**
         * This method is used for check the tag info of target class Unit
         * 
         * @param sm --target inline method
         */
        
        public static void checkLineNumberTag(SootMethod sm){
            LineNumberTag t = null;
            // retrieveActiveBody makes Soot build the body if the method has none yet.
            for(Unit u : sm.retrieveActiveBody().getUnits()){
                if(u.hasTag("LineNumberTag")){
                    t = (LineNumberTag)u.getTag("LineNumberTag");
                    System.out.println("Yes: " + t.getLineNumber());
                }else{
                    System.out.println("No: " + u);
                }
            }
        }
        
        protected void internalTransform(Body body, String phaseName, Map options){
            Iterator iterator = body.getLocals().iterator();
            while(iterator.hasNext()){
                        Local l = (Local) iterator.next();
                        // The check is a plain text suffix match: with suffix 3, a name such as
                        // "i3" passes.
                        if(!l.getName().endsWith(String.valueOf(Names.suffixOf(l))))
                        {

                                // The message shows the offending name and the expected suffix.
                                throw new InspectJException(String.format("unique name has problem: %s --> %s", l.getName(),Names.suffixOf(l) ));
                        }
                }
            Unit head = body.getUnits().getFirst();
            traverseGraph(head);
        }

        private void traverseGraph(Unit unit) {
        	
        }
}
