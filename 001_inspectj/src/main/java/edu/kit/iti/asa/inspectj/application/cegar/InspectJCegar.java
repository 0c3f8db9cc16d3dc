/*
 * Engine whose run method always throws NotImplementedException, so choosing it ends the run with
 * that exception and does no analysis.
 */
package edu.kit.iti.asa.inspectj.application.cegar;

import edu.kit.iti.asa.inspectj.application.AbstractInspectJEngine;
import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;

public class InspectJCegar extends AbstractInspectJEngine {

	/* (non-Javadoc)
	 * @see edu.kit.iti.asa.inspectj.application.AbstractInspectJEngine#run()
	 */
	@Override
	public void run() {
		throw new NotImplementedException();
	}
}
