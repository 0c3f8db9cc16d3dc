/*
 * Soot type visitor with an added NaturalType case that, like every type without an override,
 * falls to an empty defaultCase and is ignored.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.linearization.NaturalType;

import soot.Type;
import soot.TypeSwitch;

public class JimpleBaseTypeSwitch extends TypeSwitch {
    public void caseNaturalType(NaturalType t){
        defaultCase(t);
    }

    @Override
    public void defaultCase(Type t) {
    }
}
