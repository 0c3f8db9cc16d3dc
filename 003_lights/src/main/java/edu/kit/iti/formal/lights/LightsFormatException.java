package edu.kit.iti.formal.lights;

/**
 * Thrown when a puzzle given as a string cannot be read.
 */
public class LightsFormatException extends Exception {

	/**
	 * SATLightUpSolver.main prints only this message, then exits with status 1.
	 */
	public LightsFormatException(String message) {
		super(message);
	}

}
