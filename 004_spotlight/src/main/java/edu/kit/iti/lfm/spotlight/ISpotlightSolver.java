package edu.kit.iti.lfm.spotlight;

/**
 * This is an interface that will be implemented by your SpotlightSolver class.
 * 
 */
public interface ISpotlightSolver {

	/**
	 * Tries to solve the given board and assigns colors. The interface
	 * semantics therefor:
	 * 
	 * @param board
	 *            A board without a coloring
	 * @return true if board is satisfiable and their is a coloring. The method
	 *         will then have assigned the colors to the board (using the little
	 *         red light next to the bulb).
	 * @return false if the board is not satisfiable. In this case the board
	 *         colors will not be changed.
	 * @throws SpotlightException
	 *             if an error occurs (e.g. resource problems,
	 *             ClassCastExceptions, NullPointerExceptions, ...). The
	 *             SpotlightException should wrap the original exception.
	 */
	public abstract boolean solve(Board board) throws SpotlightException;

}
