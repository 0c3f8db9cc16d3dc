/*
 * Jimple constant that pairs an int value with an explicit Soot type and is visited through
 * JimpleBaseSwitch.
 */
package edu.kit.iti.asa.inspectj.linearization;

import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleBaseSwitch;

import soot.Type;
import soot.jimple.Constant;
import soot.util.Switch;

public class NaturalConstant extends Constant {
	
	private static final long serialVersionUID = 1L;
	
	private final int value;
	private final Type type;

	public NaturalConstant(final int value, final Type type) {
		super();
		this.value = value;
		this.type = type;
	}

	/**
	 * Only a JimpleBaseSwitch is accepted; any other switch fails the cast with a
	 * ClassCastException.
	 */
	@Override
	public void apply(final Switch sw) {
		((JimpleBaseSwitch) sw).caseNaturalConstant(this);
	}

	@Override
	public Type getType() {
		return this.type;
	}

	public int getValue() {
		return this.value;
	}

}
