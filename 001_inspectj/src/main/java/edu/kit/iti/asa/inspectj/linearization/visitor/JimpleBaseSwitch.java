/*
 * Base value switch that adds case methods for InspectJ's own boolean, null and natural constants.
 * Each of them, like every unhandled Jimple value, falls through to defaultCase, which throws
 * NotImplementedException.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;
import edu.kit.iti.asa.inspectj.linearization.BooleanConstant;
import edu.kit.iti.asa.inspectj.linearization.InspectJNullConstant;
import edu.kit.iti.asa.inspectj.linearization.NaturalConstant;

import soot.jimple.AbstractJimpleValueSwitch;

public class JimpleBaseSwitch extends AbstractJimpleValueSwitch {

    public void caseBooleanConstant(BooleanConstant v) {
        defaultCase(v);
    }

    public void caseInspectJNullConstant(InspectJNullConstant v) {
        defaultCase(v);
    }

    public void caseNaturalConstant(NaturalConstant v) {
        defaultCase(v);
    }

    /**
     * Subclasses must override every case they need, because any value kind they miss raises an
     * exception here.
     */
    @Override
    public void defaultCase(final Object v) {
        throw new NotImplementedException();
    }

}
