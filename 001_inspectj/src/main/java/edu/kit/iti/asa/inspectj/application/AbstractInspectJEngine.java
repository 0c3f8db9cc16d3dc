/*
 * Base type for the tool's engines, each started by calling run.
 */
package edu.kit.iti.asa.inspectj.application;

public abstract class AbstractInspectJEngine {

	/**
	 * Run function.
	 */
	public abstract void run();
}
