/*
 * Offers the same constructor and run signature as the other solving classes, but the constructor
 * stores nothing and run always throws NotImplementedException.
 */
package edu.kit.iti.asa.inspectj.solve;

import edu.kit.iti.asa.inspectj.MethodContext;
import edu.kit.iti.asa.inspectj.exceptions.NotImplementedException;

import org.smtlib.IResponse;
import org.smtlib.ISolver;
import org.smtlib.impl.Script;

public class CEGAR {
    
    public CEGAR(Script script, ISolver solver, MethodContext mContext) {
    
    }
    
    public IResponse run() {
        
        throw new NotImplementedException();
    }
}
