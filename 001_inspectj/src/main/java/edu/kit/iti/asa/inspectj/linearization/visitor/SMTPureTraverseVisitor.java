/*
 * Makes every unoverridden SMT visit return null instead of throwing.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

public class SMTPureTraverseVisitor<T> extends SMTBaseVisitor<T> {
    @Override
    protected T defaultCase(Object t) {
        return null;
    }
}
