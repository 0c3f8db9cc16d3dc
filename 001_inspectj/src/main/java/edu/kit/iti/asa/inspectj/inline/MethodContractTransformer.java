/*
 * Inlines every call site in the transformed method's body, one level deep. A callee with a
 * non-empty postcondition is inlined as a contract site; any other callee has its body inlined.
 * Afterwards the tags of every application class and of each of their fields are copied onto the
 * method, and a nop is appended when the body ends in an InspectJ specification statement.
 */
package edu.kit.iti.asa.inspectj.inline;

import edu.kit.iti.asa.inspectj.integration.MethodContracts;
import edu.kit.iti.asa.inspectj.linearization.ReferredMethodsFinder;
import edu.kit.iti.asa.inspectj.linearization.SiteInliner;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import soot.Body;
import soot.BodyTransformer;
import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.Stmt;

public class MethodContractTransformer extends BodyTransformer {

    /**
     * Method whose body is being rewritten. internalTransform sets it before calling inline, which
     * passes it to every inlining call as the target.
     */
    private SootMethod container;

    @SuppressWarnings("unchecked")
    private void inline(Iterator<Unit> stmtIt) {
        Stmt stmt;
        while (stmtIt.hasNext()) {
            stmt = (Stmt) stmtIt.next();
            if (stmt.containsInvokeExpr()) {
                SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();

                // A postcondition that is present and has at least one expression selects contract
                // inlining. A null or empty postcondition falls back to inlining the callee's
                // body.
                if (MethodContracts.getPostCond(inlineeMethod) != null
                        && !MethodContracts.getPostCond(inlineeMethod).getJExpression().isEmpty() ) {
                    SiteInliner.inlineContractSite(inlineeMethod, stmt, this.container, Collections.EMPTY_MAP);
                } else {
                    SiteInliner.inlineSite(inlineeMethod, stmt, this.container, Collections.EMPTY_MAP);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void internalTransform(Body body, String phase, Map options) {

        ReferredMethodsFinder finder = new ReferredMethodsFinder();
        finder.transform(body.getMethod().retrieveActiveBody());
        Set<SootMethod> referedMethods = finder.visited;
        // remove the target method itself
        referedMethods.remove(body.getMethod());

        this.container = body.getMethod();
        // The snapshot iterator walks a copy of the units, so statements inserted by the inliner
        // are not visited and inlined code is not scanned again for calls.
        inline(body.getUnits().snapshotIterator());

        // attach class and field tags to the method
        for (SootClass sc : Scene.v().getApplicationClasses()) {
            this.container.addAllTagsOf(sc);
            for (SootField sf : sc.getFields()) {
                this.container.addAllTagsOf(sf);
            }
        }

        // Ensures the body's last unit is an ordinary statement rather than a specification
        // statement.
        if (body.getUnits().getLast() instanceof AbstractInspectJStmt)
            body.getUnits().addLast(Jimple.v().newNopStmt());

    }

}
