/*
 * getVisualizer returns a new, stateless Visualizer on every call.
 */
package edu.kit.iti.asa.inspectj.visualization;

import org.smtlib.IResponse;

public class Visualizer {
	public static Visualizer getVisualizer() {
		return new Visualizer();
	}

	public void visual(IResponse response) {

	}
}
