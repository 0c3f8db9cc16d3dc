package edu.kit.iti.asa.inspectj.configuration;

/**
 * The theory used to generate the formula
 *
 */
public enum Theory {
    /**
     * Use array theory
     */
    array, 
    
    /**
     * Use uninterpreted function theory. 
     */
    uf;

}
