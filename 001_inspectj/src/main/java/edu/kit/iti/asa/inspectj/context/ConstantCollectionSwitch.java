/*
 * Gathers the locals that each traversed unit uses or defines whose type is not FunctionType. It
 * keeps one entry per name, in first-seen order, on a stack that getSet returns directly.
 */
package edu.kit.iti.asa.inspectj.context;

import edu.kit.iti.asa.inspectj.linearization.FunctionType;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;

import java.util.Stack;

import soot.AbstractUnit;
import soot.Local;
import soot.ValueBox;

public class ConstantCollectionSwitch extends JimplePureStmtTraverseSwitch {
	private final Stack<Local> constants = new Stack<Local>();

	private void add(final Local c) {
		boolean find = false;
		for (final Local l : constants) {
			// Matching is by name, so a second Local object with the same name as a stored one is
			// skipped.
			if (l.getName().equals(c.getName())) {
				find = true;
			}
		}
		if (!find) {
			constants.push(c);
		}
	}

	@Override
	public void defaultCase(final Object o) {
		// The argument is cast to AbstractUnit and each box to ValueBox, so the traversal must
		// pass units.
		for (final Object o2 : ((AbstractUnit) o).getUseAndDefBoxes()) {
			if (((ValueBox) o2).getValue() instanceof Local) {
				final Local l = (Local) ((ValueBox) o2).getValue();
				if (!(l.getType() instanceof FunctionType)) {
					add(l);
				}
			}
		}
	}

	public Stack<Local> getSet() {
		return this.constants;
	}
}
