/*
 * Holds four lists of JML expressions for one program point and joins them into one list on
 * request. The constructor keeps the given lists as they are, and getJExpression builds a new list
 * on each call, so changing the returned list does not touch the stored ones.
 */
package edu.kit.iti.asa.inspectj.integration;

import java.util.ArrayList;
import java.util.List;

import org.multijava.mjc.JExpression;

/**
 * Class invariants, field invariants, pre- or postconditions and loop
 * invariants of a program point.
 */
public class IJProgramSpecification implements IJSpecification {

	private final List<JExpression> classInvariants;
	private final List<JExpression> fieldInvariants;
	private final List<JExpression> conditions;
	private final List<JExpression> loopInvariants;

	public IJProgramSpecification(List<JExpression> classInvariants, List<JExpression> fieldInvariants,
			List<JExpression> conditions, List<JExpression> loopInvariants) {
		this.classInvariants = classInvariants;
		this.fieldInvariants = fieldInvariants;
		this.conditions = conditions;
		this.loopInvariants = loopInvariants;
	}

	@Override
	public List<JExpression> getJExpression() {
		// The order is class invariants, field invariants, conditions, then loop invariants; a
		// null list makes addAll throw a NullPointerException.
		List<JExpression> result = new ArrayList<JExpression>();
		result.addAll(classInvariants);
		result.addAll(fieldInvariants);
		result.addAll(conditions);
		result.addAll(loopInvariants);
		return result;
	}

}
