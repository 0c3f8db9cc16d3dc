package edu.kit.iti.asa.inspectj.exceptions;

/**
 * The exceptions in InspectJ.
 */
public class InspectJException extends RuntimeException {
	/**
	 * Unchecked because it extends RuntimeException, so methods throwing it, such as the formula
	 * builders that reject an empty post-condition list, need not declare it.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of InspectJException with null.
	 */
	public InspectJException() {
		super();
	}

	/**
	 * Constructs an instance of InspectJException with
	 * the specified detail message.
	 * @param message the detail message.
	 */
	public InspectJException(String message) {
		super(message);
	}

	/**
	 * Constructs an instance of InspectJException with
	 * the specified message and java.lang.Throwable object.
	 * @param message the detail message.
	 * @param cause the java.lang.Throwable object.
	 */
	public InspectJException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * Constructs an instance of InspectJException of
	 * the specified java.lang.Throwable object.
	 * @param cause the java.lang.Throwable object.
	 */
	public InspectJException(Throwable cause) {
		super(cause);
	}

}
