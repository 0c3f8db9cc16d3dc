/*
 * Statement visitor in which every kind is accepted and ignored: each case forwards to
 * defaultCase, which is overridden here to do nothing instead of throwing as in
 * JimpleBaseStmtSwitch. Subclasses override just the statements they act on and walk over the
 * rest. The array-init and method-assignable cases are not overridden, but the inherited versions
 * call defaultCase, so they are ignored too.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.NaturalStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;

import soot.jimple.AssignStmt;
import soot.jimple.IdentityStmt;
import soot.jimple.IfStmt;
import soot.jimple.ReturnStmt;

public class JimplePureStmtTraverseSwitch extends JimpleBaseStmtSwitch {

    @Override
    public void caseArrayLoadStmt(final ArrayLoadStmt array) {
        defaultCase(array);
    }

    @Override
    public void caseArrayStoreStmt(final ArrayStoreStmt array) {
        defaultCase(array);
    }

    @Override
    public void caseAssertStmt(final AssertStmt assertStmt) {
        defaultCase(assertStmt);
    }

    @Override
    public void caseAssignStmt(final AssignStmt stmt) {
        defaultCase(stmt);
    }

    @Override
    public void caseAssumeStmt(final AssumeStmt assumeStmt) {
        defaultCase(assumeStmt);
    }

    @Override
    public void caseFieldLoadStmt(final FieldLoadStmt fieldLoadStmt) {
        defaultCase(fieldLoadStmt);
    }

    @Override
    public void caseFieldStoreStmt(final FieldStoreStmt fieldStoreStmt) {
        defaultCase(fieldStoreStmt);
    }

    @Override
    public void caseIdentityStmt(final IdentityStmt stmt) {
        defaultCase(stmt);
    }

    @Override
    public void caseIfStmt(final IfStmt stmt) {
        defaultCase(stmt);
    }

    @Override
    public void caseNaturalStmt(final NaturalStmt stmt) {
        defaultCase(stmt);
    }

    @Override
    public void caseReturnStmt(final ReturnStmt stmt) {
        defaultCase(stmt);
    }

    @Override
    public void caseSwapCondStmt(final SwapCondStmt stmt) {
        defaultCase(stmt);
    }

    /**
     * Replacing the throwing base version turns any statement without its own override into a
     * no-op, including Soot kinds routed here by AbstractStmtSwitch.
     */
    @Override
    public void defaultCase(final Object stmt) {
    }
}
