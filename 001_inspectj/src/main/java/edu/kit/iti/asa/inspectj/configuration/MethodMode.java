package edu.kit.iti.asa.inspectj.configuration;

/**
 * The way methods can be dealt.
 * 
 */
public enum MethodMode {
    /**
     * Deal with the method only with its contract.
     */
    Contract,

    /**
     * Use both contracts and inlining.
     */
    ContractAndInline,

    /**
     * Inline all the method to the caller
     */
    Inline
}
