/*
 * Immutable pair of two ints that are set once in the constructor and only read through getLeft
 * and getRight.
 */
package edu.kit.iti.asa.inspectj.util;

public class Tuple {
	private final int left;
	private final int right;

	public Tuple(int left, int right) {
		this.left = left;
		this.right = right;
	}

	public int getLeft() {
		return left;
	}

	public int getRight() {
		return right;
	}
}
