/*
 * Base visitor over Jimple statements and the project's own statement kinds, with one case method
 * per kind. Every case forwards to defaultCase, which throws NotImplementedException. A subclass
 * therefore overrides only the kinds it handles, and any other statement reaching it fails at once
 * rather than being skipped. A subclass may instead override defaultCase to change what unhandled
 * kinds do, as the traverse switch does.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayInitStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.MethodAssignableStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.NaturalStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;

import soot.jimple.AbstractStmtSwitch;
import soot.jimple.AssignStmt;
import soot.jimple.IdentityStmt;
import soot.jimple.IfStmt;
import soot.jimple.ReturnStmt;

public class JimpleBaseStmtSwitch extends AbstractStmtSwitch {

    public void caseArrayInitStmt(ArrayInitStmt stmt) {
        defaultCase(stmt);
    }

    public void caseArrayLoadStmt(ArrayLoadStmt stmt) {
        defaultCase(stmt);
    }

    public void caseArrayStoreStmt(ArrayStoreStmt stmt) {
        defaultCase(stmt);
    }

    public void caseAssertStmt(AssertStmt stmt) {
        defaultCase(stmt);
    }

    public void caseAssignStmt(AssignStmt stmt) {
        defaultCase(stmt);
    }

    public void caseAssumeStmt(AssumeStmt stmt) {
        defaultCase(stmt);
    }

    public void caseFieldLoadStmt(FieldLoadStmt stmt) {
        defaultCase(stmt);
    }

    public void caseFieldStoreStmt(FieldStoreStmt stmt) {
        defaultCase(stmt);
    }

    public void caseIdentityStmt(IdentityStmt stmt) {
        defaultCase(stmt);
    }

    public void caseIfStmt(IfStmt stmt) {
        defaultCase(stmt);
    }

    public void caseNaturalStmt(NaturalStmt stmt) {
        defaultCase(stmt);
    }

    public void caseReturnStmt(ReturnStmt stmt) {
        defaultCase(stmt);
    }

    public void caseSwapCondStmt(SwapCondStmt stmt) {
        defaultCase(stmt);
    }

    /**
     * Also reached by Soot statement kinds with no case here, since AbstractStmtSwitch routes its
     * other cases to defaultCase.
     */
    public void defaultCase(final Object stmt) {
        throw new NotImplementedException();
    }

    public void caseMethodAssignableStmt(MethodAssignableStmt stmt) {
        defaultCase(stmt);
    }

}
