package edu.kit.iti.asa.inspectj.exceptions;

/**
 * Thrown where InspectJ marks a case as not handled.
 */
public class NotImplementedException extends InspectJException {
	/**
	 * Fixed serial version for this Serializable exception.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructs an instance of NotImplementedException with null.
	 */
	public NotImplementedException() {
		super();
	}

}
