/*
 * Contract for a solving step whose single run method returns the solver's response.
 */
package edu.kit.iti.asa.inspectj.solve;

import org.smtlib.IResponse;

public abstract interface IUnsatCoreElimination {

	public abstract IResponse run();

}
