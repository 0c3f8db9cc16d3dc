package edu.kit.iti.asa.inspectj.util;

/**
 * Names of the calling class and method, for the debug log.
 */
public class Helper {

	/**
	 * Must be called directly by the method whose name is wanted; any wrapper in between shifts
	 * the stack frame.
	 */
	public static String getClassName() {
		return caller().getClassName();
	}

	public static String getMethodName() {
		return caller().getMethodName();
	}

	// [0] is caller(), [1] the getter of this class, [2] its caller
	private static StackTraceElement caller() {
		return new Throwable().getStackTrace()[2];
	}
}
