// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.impl;

import org.smtlib.IResponse;

/** A solver answer held as its text; two answers are equal when their texts are. */
public class Response implements IResponse {
    private final String text;

    public Response(String text) {
        this.text = text;
    }

    /** (error "message") */
    public static Response error(String message) {
        return new Response("(error \"" + message.replace("\"", "\"\"") + "\")");
    }

    @Override
    public String toString() {
        return text;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IResponse && text.equals(o.toString());
    }

    @Override
    public int hashCode() {
        return text.hashCode();
    }

    public static class Factory implements IResponse.IFactory {
        @Override
        public IResponse success() {
            return new Response("success");
        }

        @Override
        public IResponse sat() {
            return new Response("sat");
        }

        @Override
        public IResponse unsat() {
            return new Response("unsat");
        }

        @Override
        public IResponse unknown() {
            return new Response("unknown");
        }
    }
}
