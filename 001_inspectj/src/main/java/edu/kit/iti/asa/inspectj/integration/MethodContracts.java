/*
 * Static registry that maps each Soot method to its precondition, postcondition and assignable
 * expressions, kept in three separate HashMaps keyed by SootMethod. Each setter overwrites any
 * earlier entry, and each getter returns null for a method never set. Nothing here removes
 * entries, so they stay for as long as the class is loaded.
 */
package edu.kit.iti.asa.inspectj.integration;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.multijava.mjc.JExpression;

import soot.SootMethod;

/**
 * The contract of each method (precondition, postcondition, assignables), set
 * by JmlSpecToSootTransformer and read by the inliners. null when a method has
 * none.
 */
public class MethodContracts {

	private static final Map<SootMethod, IJProgramSpecification> preConds = new HashMap<SootMethod, IJProgramSpecification>();
	private static final Map<SootMethod, IJProgramSpecification> postConds = new HashMap<SootMethod, IJProgramSpecification>();
	private static final Map<SootMethod, List<JExpression>> modifies = new HashMap<SootMethod, List<JExpression>>();

	public static IJProgramSpecification getPreCond(SootMethod method) {
		return preConds.get(method);
	}

	public static void setPreCond(SootMethod method, IJProgramSpecification preCond) {
		preConds.put(method, preCond);
	}

	/**
	 * ContractAndInlineTransformer inlines a callee's contract only when this is non-null and its
	 * expression list is non-empty.
	 */
	public static IJProgramSpecification getPostCond(SootMethod method) {
		return postConds.get(method);
	}

	public static void setPostCond(SootMethod method, IJProgramSpecification postCond) {
		postConds.put(method, postCond);
	}

	public static List<JExpression> getModifies(SootMethod method) {
		return modifies.get(method);
	}

	/**
	 * A null list may be stored here; SiteInliner's assignables then yields no locals to havoc.
	 */
	public static void setModifies(SootMethod method, List<JExpression> assignables) {
		modifies.put(method, assignables);
	}
}
