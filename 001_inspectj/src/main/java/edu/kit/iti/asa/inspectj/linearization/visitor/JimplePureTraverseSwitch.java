/*
 * Traverses values without failing: unhandled cases do nothing instead of throwing.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

public class JimplePureTraverseSwitch extends JimpleBaseSwitch {

    @Override
    public void defaultCase(final Object v) {
    }
}
