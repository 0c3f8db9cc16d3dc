package edu.kit.iti.lfm.spotlight;

/**
 * An interface for the visitor pattern used in the Formula class.
 * 
 */
public interface FormulaVisitor {

	/**
	 * Visits the given And formula and returns some value.
	 * 
	 * @param formula the formula
	 * @return the value returned
	 */
	public int visit(Formula.And formula);

	/**
	 * Visits the given Or formula and returns some value.
	 * 
	 * @param formula the formula
	 * @return the value returned
	 */
	public int visit(Formula.Or formula);

	/**
	 * Visits the given Impl formula and returns some value.
	 * 
	 * @param formula the formula
	 * @return the value returned
	 */
	public int visit(Formula.Impl formula);

	/**
	 * Visits the given Equiv formula and returns some value.
	 * 
	 * @param formula the formula
	 * @return the value returned
	 */
	public int visit(Formula.Equiv formula);

	/**
	 * Visits the given Not formula and returns some value.
	 * 
	 * @param formula the formula
	 * @return the value returned
	 */
	public int visit(Formula.Not formula);

	/**
	 * Visits the given Literal formula and returns some value.
	 * 
	 * @param formula the formula
	 * @return the value returned
	 */
	public int visit(Formula.Literal formula);

}
