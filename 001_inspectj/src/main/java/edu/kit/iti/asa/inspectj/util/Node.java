/*
 * Interns nodes by their long key: newInstance scans the shared static list in order and returns
 * the node already holding that key, or creates, registers and returns a new one.
 */
package edu.kit.iti.asa.inspectj.util;

import java.util.ArrayList;

public class Node {
	public static ArrayList<Node> set = new ArrayList<Node>();
	static boolean already = false;
	private long name;

	private Node(long s) {
		this.name = s;
	}

	public static Node newInstance(long s) {

		// Reset on every call, so after a call it tells whether that call found an existing node.
		already = false;
		Node old=null;
		for (Node node : set) {
			if (node.getName() == s) {
				already = true;
				old = node;
				break;
			}

		}
		if (!already) {
			Node newNode = new Node(s);
			set.add(newNode);
			return newNode;
		}
		return old;

	}

	public boolean equals(Node node) {
		if (this.name == node.getName()) {
			return true;
		} else {
			return false;
		}
	}

	public long getName() {
		return name;
	}

	public void setName(long name) {
		this.name = name;
	}
}
