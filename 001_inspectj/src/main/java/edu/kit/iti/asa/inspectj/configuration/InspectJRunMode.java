package edu.kit.iti.asa.inspectj.configuration;

/**
 * The mode for running the application.
 * 
 */
public enum InspectJRunMode {
    /**
     * Run the CEGAR abstraction refinement.
     */
    CEGAR,

    /**
     * Run the Hone mode.
     */
    Hone,

    /**
     * Work with simulation
     */
    Simulation,

    /**
     * Work with abstraction
     */
    Abstraction,

    /**
     * Only find the number of unrolls of a single loop in the system.
     */
    Unrolling,

    /**
     * Perform the verification.
     */
    Verification,

    /**
     * Perform the validation.
     */
    Validation

}
