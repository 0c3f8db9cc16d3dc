/*
 * Wraps a boolean literal and a Soot type as a Jimple constant, so true and false can appear as
 * values of their own; both print forms give back the stored literal unchanged.
 */
package edu.kit.iti.asa.inspectj.linearization;

import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureTraverseSwitch;

import soot.Type;
import soot.UnitPrinter;
import soot.jimple.Constant;
import soot.util.Switch;

/**
 * This is a hack to upgrade true and false to real boolean objects.
 */
public class BooleanConstant extends Constant {
    private static final long serialVersionUID = 1L;

    private final String literal;
    private final Type type;

    public BooleanConstant(String literal, Type type) {
        super();
        this.literal = literal;
        this.type = type;
    }

    /**
     * Only a JimplePureTraverseSwitch can visit this constant; any other switch fails the cast.
     */
    public void apply(Switch sw) {
        ((JimplePureTraverseSwitch)sw).caseBooleanConstant(this);
    }

    public Type getType() {
        return type;
    }

    public String getValue() {
        return literal;
    }
    
    public String toString() {
    		return literal;
    }

    public void toString(UnitPrinter up) {
        up.literal(literal);
    }

}
