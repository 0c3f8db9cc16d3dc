package edu.kit.iti.asa.inspectj.integration;

import java.util.List;

import org.multijava.mjc.JExpression;

/**
 * The JML expressions an assert or assume statement stands for.
 */
public interface IJSpecification {

	/**
	 * An empty list is read by ContractAndInlineTransformer as no contract.
	 */
	List<JExpression> getJExpression();

}
