package edu.kit.iti.lfm.spotlight;

/**
 * Any exception thrown by the student solution must be wrapped
 * by a SpotlightException.
 * 
 */
public class SpotlightException extends Exception {

	public SpotlightException() {
		super();
	}

	public SpotlightException(String message) {
		super(message);
	}

	public SpotlightException(Throwable cause) {
		super(cause);
	}

	/**
	 * Keeps the original exception as the cause, as SATSolver does when wrapping failures.
	 */
	public SpotlightException(String message, Throwable cause) {
		super(message, cause);
	}

}
