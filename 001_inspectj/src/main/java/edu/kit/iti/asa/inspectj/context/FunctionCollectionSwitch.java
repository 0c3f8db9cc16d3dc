/*
 * Gathers the locals that each traversed unit uses or defines whose type is FunctionType, one per
 * name in first-seen order. getSet returns the stack itself, so a caller that pops it also changes
 * what this collector holds.
 */
package edu.kit.iti.asa.inspectj.context;

import edu.kit.iti.asa.inspectj.linearization.FunctionType;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;

import java.util.Stack;

import soot.AbstractUnit;
import soot.Local;
import soot.ValueBox;

public class FunctionCollectionSwitch extends JimplePureStmtTraverseSwitch {
	private final Stack<Local> functions = new Stack<Local>();

	private void add(final Local f) {
		boolean find = false;
		for (final Local l : functions) {
			// Duplicates are found by comparing names, not object identity.
			if (l.getName().equals(f.getName())) {
				find = true;
			}
		}
		if (!find) {
			functions.push(f);
		}
	}

	@Override
	public void defaultCase(final Object o) {
		for (final Object o2 : ((AbstractUnit) o).getUseAndDefBoxes()) {
			if (((ValueBox) o2).getValue() instanceof Local) {
				final Local l = (Local) ((ValueBox) o2).getValue();
				if (l.getType() instanceof FunctionType) {
					add(l);
				}
			}
		}
	}

	public Stack<Local> getSet() {
		return this.functions;
	}
}
