/*
 * Gives every local of a method body versioned names, so each definition gets a fresh name, close
 * to SSA form. Identity statements are first turned into plain assignments from a local named
 * after the parameter or this reference. The method's single exit return is then split into an
 * assignment to @result followed by a return of it. A backward recursive walk from that exit
 * visits all predecessors before a unit and merges their version maps. It renames uses to the
 * current version and definitions to the next, and stores the result as a FieldSuffixTag on the
 * unit.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Jimple;
import soot.jimple.ReturnStmt;
import soot.jimple.Stmt;
import soot.jimple.internal.JIdentityStmt;
import soot.jimple.internal.JReturnStmt;
import soot.toolkits.graph.BriefUnitGraph;

public class UniqueNameTransformer extends BodyTransformer {
    /**
     * Body and control-flow graph of the method being transformed; both are set on each call of
     * internalTransform and are read by traverse and mergePreds, so the graph must be rebuilt
     * whenever the unit chain changes.
     */
    private Body body;
    private BriefUnitGraph graph;
    @Override
    protected void internalTransform(Body body, String s, Map map) {
        this.body = body;
        graph = new BriefUnitGraph(body);
        // A snapshot iterator lets statements be swapped in the chain while iterating over it.
        Iterator<Unit> it = body.getUnits().snapshotIterator();
        while (it.hasNext()) {
            Unit u = it.next();
            if (u instanceof JIdentityStmt) {
                JIdentityStmt r = (JIdentityStmt) u;
                // Keeps the text before the first colon of Soot's reference as the source local's
                // name, e.g. "@parameter0: int" becomes "@parameter0".
                String right = r.getRightOp().toString().split(":")[0];
                Stmt assign = Jimple.v().newAssignStmt(r.getLeftOp(), Jimple.v().newLocal(right, r.getLeftOp().getType()));
                body.getUnits().swapWith(r, assign);
            }
        }
        // Rebuilt so the tails reflect the swapped statements.
        graph = new BriefUnitGraph(body);
        // Only one exit is handled; any other number of tails throws InspectJException.
        if (graph.getTails().size() == 1) {
            Stmt oldR = (Stmt) graph.getTails().get(0);
            if (oldR instanceof JReturnStmt) {
                Value oldv = ((JReturnStmt) oldR).getOp();
                Local newv = Jimple.v().newLocal("@result", oldv.getType());
                body.getLocals().add(newv);
                Stmt assign = Jimple.v().newAssignStmt(newv, oldv);
                // Tags of the old return, such as position info, move to the assignment, which
                // takes its place in the chain.
                assign.addAllTagsOf(oldR);
                ReturnStmt stmt = Jimple.v().newReturnStmt(newv);
                body.getUnits().swapWith(oldR, assign);
                body.getUnits().insertAfter(stmt, assign);
                // Rebuilt again so the new return is the tail the walk starts from.
                graph = new BriefUnitGraph(body);
            }
            traverse(graph.getTails().get(0));
        } else
            throw new InspectJException("Method " + body.getMethod().getName() + " has " + graph.getTails().size() + " exist nodes.");
    }
    /**
     * For each local name, takes the highest version any predecessor reports after itself, e.g. x
     * -> 2 from one and x -> 3 from another merge to x -> 3. A unit with no predecessors yields an
     * empty map, and every predecessor must already carry its tag.
     */
    private Map<String, Integer> mergePreds(Unit unit) {
        Map<String, Integer> temp = new HashMap<>();
        for (Unit pred : graph.getPredsOf(unit)) {
            FieldSuffixTag tag = (FieldSuffixTag) pred.getTag("FieldSuffixTag");
            Map<String, Integer> afterPred = tag.getFieldsAfterStmt();
            for (String name : afterPred.keySet()) {
                if (temp.containsKey(name)) {
                    if (afterPred.get(name) > temp.get(name))
                        temp.put(name, afterPred.get(name));
                } else
                    temp.put(name, afterPred.get(name));
            }
        }
        return temp;
    }
    /**
     * Predecessors without a tag are processed first, so mergePreds finds a tag on each of them; a
     * tag thus marks a unit as done and stops it being visited again.
     */
    private void traverse(Unit unit) {
        List<Unit> preds = graph.getPredsOf(unit);
        for (Unit pred : preds) {
            if (!pred.hasTag("FieldSuffixTag"))
                traverse(pred);
        }
        Map<String, Integer> fieldBeforeStmt = mergePreds(unit);
        Set<String> updatedField = new HashSet<>();
        for (ValueBox vb : unit.getUseBoxes()) {
            if (vb.getValue() instanceof Local) {
                Local l = (Local) vb.getValue();
                String name = null;
                int update = 0;
                // A use reads the merged version, e.g. x -> 3 gives x_3; an unseen name gets x_0,
                // and version 0 is recorded so later uses in this statement agree.
                if (fieldBeforeStmt.containsKey(l.getName())) {
                    update = fieldBeforeStmt.get(l.getName());
                    name = String.format("%s_%d", l.getName(), update);
                } else {
                    name = String.format("%s_%d", l.getName(), update);
                    fieldBeforeStmt.put(l.getName(), update);
                }
                Local local = Jimple.v().newLocal(name, l.getType());
                body.getLocals().add(local);
                vb.setValue(local);
            }
        }
        for (ValueBox vb : unit.getDefBoxes()) {
            Value v = vb.getValue();
            if (v instanceof Local) {
                Local l = (Local) v;
                String localName = null;
                // A definition takes one past the merged version, e.g. x -> 3 gives x_4, or x_1
                // for an unseen name; the map itself stays at the before-state, and the name goes
                // into updatedField instead.
                int update = 1;
                if (fieldBeforeStmt.containsKey(l.getName())) {
                    update = fieldBeforeStmt.get(l.getName()) + 1;
                    localName = String.format("%s_%d", l.getName(), update);
                } else {
                    localName = String.format("%s_%d", l.getName(), update);
                }
                Local newLocal = Jimple.v().newLocal(localName, l.getType());
                body.getLocals().add(newLocal);
                vb.setValue(newLocal);
                updatedField.add(l.getName());
            }
        }
        // The tag pairs the versions before the statement with the names it defines; its
        // after-state is what successors merge and what an InspectJ statement stores as its state.
        FieldSuffixTag tag = new FieldSuffixTag(fieldBeforeStmt, updatedField);
        if (unit instanceof AbstractInspectJStmt) {
            AbstractInspectJStmt stmt = (AbstractInspectJStmt) unit;
            stmt.setState(tag.getFieldsAfterStmt());
        }
        unit.addTag(tag);
    }
}
