// Replaces jSMTLIB (org.smtlib), which no registry serves: only what InspectJ calls.
package org.smtlib.solvers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PushbackReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.smtlib.IExpr;
import org.smtlib.IResponse;
import org.smtlib.ISolver;
import org.smtlib.command.C_get_value;
import org.smtlib.impl.Response;

/**
 * Runs an SMT-LIB v2 solver program, writes one command per line to its input and reads one
 * answer per command from its output (the solver prints success after every command because
 * start() sets :print-success). Lists are re-printed with one space between every parenthesis
 * and atom, so a value answer reads ( ( t v ) ); errors keep the form (error "...").
 */
public abstract class ProcessSolver implements ISolver {
    private final List<String> commandLine;
    private Process process;
    private Writer input;
    private PushbackReader output;

    /** @param commandLine the program and its arguments, or nothing if there is no such program */
    protected ProcessSolver(String... commandLine) {
        this.commandLine = Arrays.asList(commandLine);
    }

    @Override
    public IResponse start() {
        if (commandLine.isEmpty()) {
            return Response.error(getClass().getSimpleName() + ": no solver program for it on this machine");
        }
        try {
            process = new ProcessBuilder(commandLine).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        } catch (IOException e) {
            return Response.error("cannot start " + commandLine.get(0) + ": " + e.getMessage());
        }
        input = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        output = new PushbackReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        return send("(set-option :print-success true)");
    }

    @Override
    public IResponse send(String command) {
        if (process == null) {
            return Response.error(getClass().getSimpleName() + " is not running");
        }
        try {
            input.write(command + "\n");
            input.flush();
            return read();
        } catch (IOException e) {
            return Response.error(e.getMessage());
        }
    }

    @Override
    public IResponse get_value(IExpr... terms) {
        return new C_get_value(Arrays.asList(terms)).execute(this);
    }

    @Override
    public IResponse exit() {
        IResponse response = send("(exit)");
        if (process != null) {
            process.destroy();
            process = null;
        }
        return response;
    }

    /** Reads one answer: an atom or a balanced list. */
    private IResponse read() throws IOException {
        List<String> tokens = new ArrayList<>();
        int depth = 0;
        do {
            int c = output.read();
            if (c < 0) {
                return Response.error(commandLine.get(0) + " ended");
            }
            if (Character.isWhitespace(c)) {
                continue;
            }
            if (c == '(' || c == ')') {
                depth += c == '(' ? 1 : -1;
                tokens.add(String.valueOf((char) c));
            } else if (c == '"' || c == '|') {
                tokens.add(quoted((char) c));
            } else {
                StringBuilder atom = new StringBuilder().append((char) c);
                for (c = output.read(); c >= 0 && !Character.isWhitespace(c) && c != '(' && c != ')'; c = output.read()) {
                    atom.append((char) c);
                }
                if (c >= 0) {
                    output.unread(c);
                }
                tokens.add(atom.toString());
            }
        } while (depth > 0 || tokens.isEmpty());
        if (tokens.size() > 2 && tokens.get(1).equals("error")) {
            return new Response("(error " + String.join(" ", tokens.subList(2, tokens.size() - 1)) + ")");
        }
        return new Response(String.join(" ", tokens));
    }

    /** A string "..." (with "" inside) or a quoted symbol |...|, the opening quote already read. */
    private String quoted(char quote) throws IOException {
        StringBuilder text = new StringBuilder().append(quote);
        while (true) {
            int c = output.read();
            if (c < 0) {
                return text.toString();
            }
            text.append((char) c);
            if (c == quote) {
                int next = output.read();
                if (quote == '"' && next == '"') {
                    text.append('"');
                } else {
                    if (next >= 0) {
                        output.unread(next);
                    }
                    return text.toString();
                }
            }
        }
    }
}
