package edu.kit.iti.asa.inspectj.configuration;

import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jmlspecs.checker.Constants;

/**
 * Constants used in the package.
 * 
 */
public class InspectJConstants implements Constants {

	/**
	 * The type of the assertion.
	 */
	public enum AssertionType {
		/**
		 * verify whether the JML assert is valid or not
		 */
		assertCondition,

		/**
		 * encode the JML assume.
		 */
		assumeCondition,

		/**
		 * encode the axioms of the relations between different types
		 */
		axiom,

		/**
		 * encode the control flow statements liek enter, exit, call and ret statements
		 */
		controlflow,

		/**
		 * encode the initialization control flow statements
		 */
		controlflowInit,

		/**
		 * encode the data flow statements
		 */
		dataflow,

		/**
		 * whether the exception for a specific program point is thrown.
		 */
		exception,
		/**
		 * encode the frame conditions.
		 */
		frameCondition
	}

	/**
	 * The mode for dealing with the loops.
	 * 
	 * 
	 */
	public enum ComputeLoopUnrollingMode {
		/**
		 * enumerate quantifier to find the valid unrolls of a loop.
		 */
		enumQuantifierAndCheck,
		/**
		 * unroll 1, 2, 3 .... i to find the valid unrolls of a single loop.
		 */
		unrollAllAndCheck,
		/**
		 * unroll only a single loop to find the valid unrolls of a single loop.
		 */
		unrollOneAndCheck
	}

	/**
	 * The priorities used to generate the frame condition.
	 * 
	 * 
	 */
	public static class Priority {
		/**
		 * The priority for classes beneath a loop.
		 */
		public static final int LoopPriority = 100;
		public static final int NormalPriority = 1;
	}

	/**
	 * The control flow edge tag for control flow graph.
	 */
	public static final String ControlFlowEdgeTag = "cf";

	/**
	 * The data flow edge tag.
	 */
	public static final String DataFlowEdgeTag = "df";

	/**
	 * The frame condition edge in the control flow graph.
	 */
	public static final String FrameConditionEdgeTag = "fc";

	/**
	 * The number that indicates the operation is a if-then-else operation.
	 * 
	 */
	public static final int OPE_ITE = 10000;

	/**
	 * every assertSpec has a tag. This variable shows the current tag number.
	 */
	private static int currAssertSpec = 0;

	/**
	 * every exception has a tag. This variable shows the current tag number.
	 */
	private static int currExc = 0;

	/**
	 * A list containing all assertion tags used in the given program.
	 */
	private static List<String> assertSpecTags = new ArrayList<String>();

	/**
	 * A list of exception tags used in the program.
	 */
	private static List<String> excTags = new ArrayList<String>();

	/**
	 * The table mapping loop tag to swap condition statement used in the loop.
	 */
	private static HashMap<String, SwapCondStmt> loopTagToSwapCondStmt = new HashMap<String, SwapCondStmt>();

	/**
	 * @return the assertSpecTags
	 */
	public static List<String> getAssertSpecTags() {
		// Returns the live list that every getCurrAssertSpecTag call appends to.
		return assertSpecTags;
	}

	/**
	 * Increment the value of field assertSpec if called.
	 * <p>
	 * This method must be called only when a new assert spec is encountered.
	 * 
	 * @return the tag of current assert specification
	 */

	public static String getCurrAssertSpecTag() {
		// Post-increment makes the first tag "assertSpec_0", then "assertSpec_1". The counter is
		// static and never reset here, so tags stay unique for the whole run, and every call
		// records a tag even if it is never used.
		String tag = String.format("assertSpec_%d", currAssertSpec++);
		// we record all the assertspec tags so that it can be assumed.
		assertSpecTags.add(tag);
		return tag;
	}

	/**
	 * Get the current exception tag.
	 * <p>
	 * This method must be called only when a new exception must be thrown, such as a
	 * assertion fails.
	 * 
	 * @return the current exception tag
	 */
	public static String getCurrExcTag() {
		// Same scheme as assert tags: "exc_0", "exc_1", and so on, each appended to excTags.
		String tag = String.format("exc_%d", currExc++);
		excTags.add(tag);
		return tag;
	}

	/**
	 * Get all the exception tags.
	 * 
	 * @return all the exception tags
	 */
	public static List<String> getExcTags() {
		return excTags;
	}

	/**
	 * Get the mapping from the loop tag to the swap condition statement.
	 * 
	 * @return the loopTagToSwapCondStmt
	 */
	public static HashMap<String, SwapCondStmt> getLoopTagToSwapCondStmt() {
		// Returns the live map; changes by the caller are seen by everyone else holding it.
		return loopTagToSwapCondStmt;
	}

	/**
	 * Set the {@link #loopTagToSwapCondStmt}.
	 * 
	 * @param loopTagToSwapCondStmt
	 *            the loopTagToSwapCondStmt to set
	 */
	public static void setLoopTagToSwapCondStmt(HashMap<String, SwapCondStmt> loopTagToSwapCondStmt) {
		// Replaces the whole map. Callers still holding the old map from the getter will not see
		// later entries.
		InspectJConstants.loopTagToSwapCondStmt = loopTagToSwapCondStmt;
	}

	/**
	 * The need unrolls.
	 */
	public static int NEED_UNROLL = 2;

}
