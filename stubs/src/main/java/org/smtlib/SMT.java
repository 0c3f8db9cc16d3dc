// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib;

import org.smtlib.impl.Response;
import org.smtlib.impl.SMTExpr;
import org.smtlib.impl.Sort;

/** An SMT-LIB context: the factories for terms, sorts and responses. */
public class SMT {

    public final Configuration smtConfig = new Configuration();

    public static class Configuration {
        public final IExpr.IFactory exprFactory = new SMTExpr.Factory();
        public final ISort.IFactory sortFactory = new Sort.Factory();
        public final IResponse.IFactory responseFactory = new Response.Factory();
    }
}
