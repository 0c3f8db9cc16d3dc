/*
 * Collects every concrete non-library method reachable through invoke statements from each
 * transformed method, plus the pure methods named in the configuration. Results accumulate in
 * visited across calls, and getReferredSootClasses then groups them by declaring class.
 */
package edu.kit.iti.asa.inspectj.linearization;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.Stmt;

/*
 * This class finds all methods which may involve in the execution
 * of a method
 */

public class ReferredMethodsFinder extends BodyTransformer {

    public HashSet<SootMethod> visited = new HashSet<SootMethod>();
    /**
     * Filled only by getReferredSootClasses and never cleared, so a second call appends every
     * visited method to its list again.
     */
    HashMap<SootClass, ArrayList<SootMethod>> referedSootClasses = new HashMap<SootClass, ArrayList<SootMethod>>();

    public HashMap<SootClass, ArrayList<SootMethod>> getReferredSootClasses() {
        for (SootMethod sm : visited) {
            if (referedSootClasses.containsKey(sm.getDeclaringClass())) {
                referedSootClasses.get(sm.getDeclaringClass()).add(sm);
            } else {
                ArrayList<SootMethod> sms = new ArrayList<SootMethod>();
                sms.add(sm);
                referedSootClasses.put(sm.getDeclaringClass(), sms);
            }
        }
        return referedSootClasses;
    }

   
    @Override
    protected void internalTransform(final Body b, final String phaseName,
            final Map options) {
        traverse(b.getMethod());
    }

    private void traverse(SootMethod sm) {

        // Adding to visited also serves as the cycle check: recursion continues only into methods
        // not seen before, so mutual recursion terminates.
        if (visited.add(sm)) {
            // Uses the existing body when there is one; otherwise Soot is asked to build it.
            Body body = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();

            Iterator<Unit> it = body.getUnits().iterator();
            while (it.hasNext()) {
                Stmt stmt = (Stmt) it.next();
                if (stmt.containsInvokeExpr()) {
                    SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();
                    // Library methods and non-concrete methods are not followed, because only
                    // concrete methods have bodies to scan.
                    if (!inlineeMethod.isJavaLibraryMethod() && inlineeMethod.isConcrete()) {
                        traverse(inlineeMethod);
                    }
                }
            }
        }
        
        //we add the pure methods that are declared in the configuration
        for (String clname : InspectJConfigure.getInstance().getUsedPureMethods().keySet()) {
            // This loop runs on every traverse call, including recursive and already-visited ones;
            // the set absorbs the repeated additions.
            SootClass sClass = Scene.v().getSootClass(clname);
            for (String meName : InspectJConfigure.getInstance().getUsedPureMethods().get(clname)) {
                SootMethod sMethod = sClass.getMethodByName(meName);
                visited.add(sMethod);
            }
        }

    }

}
