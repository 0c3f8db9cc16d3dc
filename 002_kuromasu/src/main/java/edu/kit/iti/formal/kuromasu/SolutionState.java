package edu.kit.iti.formal.kuromasu;

/**
 * The state of the solution
 */
public enum SolutionState {
    /**
     * The solving process has not yet started
     */
    UNKNOWN,
    /**
     * Satisfying solution
     */
    SAT,
    /**
     * Unsatisfying solution
     */
    UNSAT
}
