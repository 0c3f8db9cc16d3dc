/*
 * Recursively inlines the calls reachable from the transformed method. The chain of inlinings
 * currently open is kept as a linked list of CallNode, and a call that recurses past the
 * configured unroll depth is swapped for an assume(false) statement instead of being expanded.
 * Before inlining, internalTransform strips spec statements from the bodies of the referenced
 * callees so their copies don't carry them in. Afterwards it copies the tags of every application
 * class and field onto the method and, if needed, appends a nop. inlineSite is a protected hook
 * for changing how a single site is inlined.
 */
package edu.kit.iti.asa.inspectj.inline;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.integration.IJProgramSpecification;
import edu.kit.iti.asa.inspectj.integration.MethodContracts;
import edu.kit.iti.asa.inspectj.linearization.ReferredMethodsFinder;
import edu.kit.iti.asa.inspectj.linearization.SiteInliner;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.multijava.mjc.JBooleanLiteral;
import org.multijava.mjc.JExpression;
import org.multijava.util.compiler.TokenReference;

import soot.Body;
import soot.BodyTransformer;
import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.Stmt;

public class MethodInliningTransformer extends BodyTransformer {

    private SootMethod container;

    @SuppressWarnings("unchecked")
    private void inline(Iterator<Unit> stmtIt, CallNode prev) {
        CallNode curr;
        Stmt stmt;
        while (stmtIt.hasNext()) {
            stmt = (Stmt) stmtIt.next();
            if (stmt.containsInvokeExpr()) {
                SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();

                curr = new CallNode(inlineeMethod, prev);
                // Example with unroll 2: target calls f, which calls f, which calls f. The first f
                // has no earlier f in its chain, and the second has one, so both are inlined. The
                // third has two earlier f nodes, which brings count to 0, so it is cut.
                boolean rec = isRecursive(curr);
                if (rec) {
                    // The call statement is replaced, which discards every path that would recurse
                    // deeper. The continue skips inlining because the call is gone.
                    swapGuard(stmt, this.container);
                    continue;
                }

                List<Unit> newRangeUnits = inlineSite(inlineeMethod, stmt, this.container);

                inline(newRangeUnits.iterator(), curr);
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected List<Unit> inlineSite(SootMethod inlineeMethod, Stmt stmt, SootMethod container) {
        return SiteInliner.inlineSite(inlineeMethod, stmt, container, Collections.EMPTY_MAP);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void internalTransform(Body body, String phaseName, Map options) {

        ReferredMethodsFinder finder = new ReferredMethodsFinder();
        finder.transform(body.getMethod().retrieveActiveBody());
        Set<SootMethod> referedMethods = finder.visited;
        // remove the target method itself
        referedMethods.remove(body.getMethod());
        // This changes the callees' own active bodies. The target method was removed from the set
        // above, so its own specification statements stay.
        for (SootMethod sm : referedMethods) {
            removeAbstractInspectJStmts(sm);
        }

        this.container = body.getMethod();
        // The root node is the target itself, so direct self-calls also count against the unroll
        // limit.
        inline(body.getUnits().snapshotIterator(), new CallNode(body.getMethod(), null));

        // attach class and field tags to the method
        for (SootClass sc : Scene.v().getApplicationClasses()) {
            this.container.addAllTagsOf(sc);
            for (SootField sf : sc.getFields()) {
                this.container.addAllTagsOf(sf);
            }
        }

        if (body.getUnits().getLast() instanceof AbstractInspectJStmt)
            body.getUnits().addLast(Jimple.v().newNopStmt());

    }

    /**
     * Counts earlier occurrences of the node's method in its prev chain, starting from the
     * configured unroll value. It returns true once the count reaches zero or below. With unroll 1
     * or less, the first earlier occurrence already returns true, so 0 and 1 behave the same. A
     * null node returns false.
     */
    private boolean isRecursive(CallNode node) {
        CallNode curr;
        if (node != null) {
            SootMethod value = node.data;
            curr = node.prev;
            int count = InspectJConfigure.getInstance().getUnroll();
            while (curr != null) {
                if (value.equals(curr.data)) {
                    --count;
                    if (count <= 0) return true;
                }
                curr = curr.prev;
            }
            return false;
        }
        return false;
    }

    protected void removeAbstractInspectJStmts(SootMethod inlineeMethod) {
        // The snapshot iterator allows units to be removed from the same chain while iterating.
        Iterator<Unit> units = inlineeMethod.retrieveActiveBody().getUnits().snapshotIterator();
        Unit unit;
        while (units.hasNext()) {
            unit = units.next();
            // pre- and postcondition and loop invariants go; an exception guard (mapped to no statement) stays
            if (unit instanceof AbstractInspectJStmt && (((AbstractInspectJStmt) unit).getMappedStmt() != null
                    || ((AbstractInspectJStmt) unit).getSpecs() == MethodContracts.getPreCond(inlineeMethod)))
                inlineeMethod.retrieveActiveBody().getUnits().remove(unit);
        }
    }

    /**
     * The assume holds one literal false and empty lists for the other specification parts.
     * swapWith puts it in the container's active body in place of the call statement.
     */
    private void swapGuard(Stmt stmt, SootMethod container) {
        List<JExpression> specs = new ArrayList<JExpression>();
        specs.add(new JBooleanLiteral(TokenReference.NO_REF, false));
        Stmt swapStmt = new AssumeStmt(container, new IJProgramSpecification(specs, Collections.emptyList(),
                Collections.emptyList(), Collections.emptyList()));
        container.getActiveBody().getUnits().swapWith(stmt, swapStmt);
    }


    /**
     * A node of the inlining path, where prev points toward the root. equals and hashCode compare
     * the outer transformer, the method and the entire prev chain recursively, so their cost grows
     * with path length. isRecursive does not use them and compares methods directly.
     */
    private class CallNode {
        SootMethod data;
        CallNode prev;

        public CallNode(SootMethod data, CallNode prev) {
            this.data = data;
            this.prev = prev;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            if (getClass() != obj.getClass()) return false;
            CallNode other = (CallNode) obj;
            if (!getOuterType().equals(other.getOuterType())) return false;
            if (data == null) {
                if (other.data != null) return false;
            } else if (!data.equals(other.data)) return false;
            if (prev == null) {
                if (other.prev != null) return false;
            } else if (!prev.equals(other.prev)) return false;
            return true;
        }

        private MethodInliningTransformer getOuterType() {
            return MethodInliningTransformer.this;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + getOuterType().hashCode();
            result = prime * result + ((data == null) ? 0 : data.hashCode());
            result = prime * result + ((prev == null) ? 0 : prev.hashCode());
            return result;
        }
    }
}
