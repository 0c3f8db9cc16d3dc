// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib;

/**
 * A solver answer; toString() is its text (success, sat, (error "..."), values as ( ( t v ) )),
 * equality compares that text.
 */
public interface IResponse {

    interface IFactory {
        IResponse success();

        IResponse sat();

        IResponse unsat();

        IResponse unknown();
    }

    // kinds that only IVisitor names
    interface IAssertionsResponse extends IResponse {
    }

    interface IAssignmentResponse extends IResponse {
    }

    interface IAttributeList extends IResponse {
    }

    interface IProofResponse extends IResponse {
    }

    interface IUnsatCoreResponse extends IResponse {
    }

    interface IValueResponse extends IResponse {
    }

    interface IError extends IResponse {
    }
}
