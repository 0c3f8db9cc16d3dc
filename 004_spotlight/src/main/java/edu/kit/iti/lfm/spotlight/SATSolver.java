package edu.kit.iti.lfm.spotlight;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.IProblem;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.TimeoutException;

/**
 * A simple class that gets clauses and finds a satisfying assignment to the
 * literals of the clauses. Literals are written as in the DIMACS format
 * (e.g. 4 for positive literal 4, -4 for negative literal 4).
 * 
 */
public class SATSolver {

    /**
     * use minisat instead of sat4j, controlled by system property
     */
    public static final boolean USE_MINISAT = Boolean.getBoolean("spotlight.minisat");

    /**
     * keep the input for minisat, controlled by system property
     */
    public static final boolean MINISAT_KEEP = Boolean.getBoolean("spotlight.minisat.keep");

    /**
     * name of minisat executable, controlled by system property
     */
    public static final String MINISAT_EXECUTABLE = System.getProperty("spotlight.minisat.executable", "minisat");

    /**
     * the max Var found
     */
    private int maxVar;

    /**
     * a list of all clauses
     */
    private List<Clause> clauses = new ArrayList<Clause>();

    /**
     * Add a clause to the solver.
     * 
     * @param literals clause to add
     */
    public void addClause(int... literals) {
        addClause(new Clause(literals));
    }

    /**
     * Add a clause made of a range of the given array to the solver.
     *
     * @param array the literals
     * @param start index of the first literal of the clause
     * @param len number of literals in the clause
     */
    public void addClause(int[] array, int start, int len) {
        addClause(new Clause(array, start, len));
    }

    /**
     * Add a clause to the solver.
     * 
     * @param clause clause to add
     */
    public void addClause(Clause clause) {
        // The null check comes before maxVar is updated, so a rejected clause leaves no trace.
        if (clause == null) {
            throw new NullPointerException();
        }
        // maxVar starts at 0 and only grows. It feeds both the DIMACS header and sat4j's newVar,
        // so an empty solver reports 0 variables.
        maxVar = Math.max(maxVar, clause.getMaxVar());
        clauses.add(clause);
    }

    /**
     * return an unmodifiable list of all clauses added so far.
     * @return unmodifiable list
     */
    public List<Clause> getClauses() {
        // This is a read-only view, so clauses added later show up in it.
        return Collections.unmodifiableList(clauses);
    }

    /**
     * Get the maximum variable used in this problem.
     * @return int literal (a positive value)
     */
    public int getMaximumVariable() {
        return maxVar;
    }

    /**
     * Solve the problem as it is encoded via {@link #addClause(int...)}, using minisat or sat4j
     * depending on {@link #USE_MINISAT}. The implementation is not thread safe!
     * 
     * @return the assignment of the literals if the problem is satisfiable,
     *         <code>null</code> otherwise.
     */
    @SuppressWarnings("restriction")
    public int[] solve() throws SpotlightException {
        try {
            // Runs the solving as a privileged action. A checked exception thrown in run() arrives
            // wrapped in PrivilegedActionException and is unwrapped below, so callers see the
            // original cause.
            return AccessController.doPrivilegedWithCombiner(new PrivilegedExceptionAction<int[]>() {
                @Override
                public int[] run() throws Exception {
                    ThreadMXBean tBean = ManagementFactory.getThreadMXBean();
                    // Measures CPU time of the current thread in nanoseconds, so the time of a
                    // separate minisat process is not counted. A difference of 2,500,000 ns prints
                    // as 2.5 ms.
                    long start = tBean.getCurrentThreadCpuTime();
                    int[] retVal;
                    if (USE_MINISAT) {
                        retVal = solveMinisat();
                    } else {
                        retVal = solveSAT4J();
                    }
                    long stop = tBean.getCurrentThreadCpuTime();
                    System.out.println("SAT: solving took " + (stop - start) / 1000000.0 + " ms.");
                    return retVal;
                }
            });
        } catch (PrivilegedActionException e) {
            throw new SpotlightException("Exception while solving", e.getException());
        } catch (RuntimeException e) {
            // Runtime failures are wrapped as well, so callers only have to handle
            // SpotlightException.
            throw new SpotlightException("Exception while solving", e);
        }
    }

    /**
     * generate input for minisat, run minisat, and return the output
     * 
     * @return assignments if sat, null if not sat, exception if something else happens
     * @throws IOException
     * @throws SpotlightException 
     */
    private int[] solveMinisat() throws IOException, SpotlightException {
        File inFile = File.createTempFile("in_", ".minisat");
        File outFile = File.createTempFile("out_", ".minisat");
        // Kept files are only reported. Otherwise they are removed when the JVM exits, not when
        // this call returns.
        if (MINISAT_KEEP) {
            System.err.println("MiniSat input kept in " + inFile);
            System.err.println("MiniSat output kept in " + outFile);
        } else {
            inFile.deleteOnExit();
            outFile.deleteOnExit();
        }
        // 1. Generate input in DIMACS format
        FileWriter writer = new FileWriter(inFile);
        writer.write("c created on " + new Date() + "\n");
        // The header is "p cnf <variables> <clauses>". For example, max variable 4 and 3 clauses
        // give "p cnf 4 3".
        writer.write("p cnf " + getMaximumVariable() + " " + clauses.size() + "\n");
        for (Clause c : clauses) {
            writer.write(c.toDIMACS() + "\n");
        }
        writer.close();
        
        // 2. Run minisat
        String[] cmd = new String[] {MINISAT_EXECUTABLE, "-verb=0", inFile.toString(), outFile.toString()};
        // Only the first line of standard output is returned. The verdict is expected there, and
        // the model goes to outFile.
        String result = executeCommand(cmd);
        
        // 3. Process result
        if (result == null) {
            throw new SpotlightException("Minisat appears to give no response");
        }
        if (result.trim().equals("UNSATISFIABLE")) {
            // Unsatisfiable maps to null, the same as in the sat4j path.
            return null;
        }
        if (result.trim().equals("SATISFIABLE")) {
            return parseMinisatResult(outFile);
        }
        throw new SpotlightException("Unexpected result from minisat: " + result);
    }
    
    /**
     * Read the given file and parse a SAT result.
     * @param outFile the file
     * @return the parsed result in our internal format
     * @throws IOException 
     * @throws SpotlightException 
     */
    private int[] parseMinisatResult(File outFile) throws IOException, SpotlightException {
        BufferedReader input = new BufferedReader(new FileReader(outFile));
        String first = input.readLine();
        String second = input.readLine();
        input.close();
        if (first == null || second == null) {
            throw new SpotlightException("A minisat response file must have 2 lines for SAT instances");
        }
        if (!first.trim().equals("SAT")) {
            throw new SpotlightException("Expected first line SAT, received " + first);
        }
        // A line "1 -2 3 0" splits into 4 entries. The trailing 0 is dropped unparsed, giving [1,
        // -2, 3]. Entries are split on single spaces only.
        String[] literalStrings = second.split(" ");
        // the last entry is the terminating 0
        int[] literals = new int[literalStrings.length - 1];
        for (int i = 0; i < literals.length; ++i) {
            try {
                literals[i] = Integer.parseInt(literalStrings[i]);
            } catch (NumberFormatException e) {
                throw new SpotlightException("Cannot parse literal " + literalStrings[i], e);
            }
        }
        return literals;
    }

    /**
     * Execute the given command, print its error output, and return the first line of output.
     * @param cmd command string to execute (incl. arguments)
     * @return first line of standard output of the program
     * @throws IOException
     */
    private String executeCommand(String[] cmd) throws IOException {
        ProcessBuilder processBuilder = new ProcessBuilder(cmd);
        Process process = processBuilder.start();
        
        // warnings
        BufferedReader input = new BufferedReader(new InputStreamReader(process.getErrorStream()));
        String line;
        // The whole error stream is echoed before standard output is read.
        while ((line = input.readLine()) != null) {
            System.out.println(line);
        }
        input.close();
        
        // output
        input = new BufferedReader(new InputStreamReader(process.getInputStream()));
        line = input.readLine();
        input.close();
        process.destroy();
        return line;
    }

    /**
     * solve with sat4j
     */
    private int[] solveSAT4J() throws TimeoutException {
        ISolver solver = SolverFactory.newDefault();
        // Reserves variables 1..maxVar before any clause is added.
        solver.newVar(maxVar);
        solver.setExpectedNumberOfClauses(clauses.size());
        for (Clause clause : clauses) {

            VecInt v = new VecInt(clause.toArray());
            try {
                // A contradiction found while adding clauses means the set is unsatisfiable, so it
                // returns null like a failed search.
                solver.addClause(v);
            } catch (ContradictionException e) {
                // immediately return false if a contradiction is detected
                // when adding a clause
                return null;
            }
        }
        IProblem problem = solver;
        if (problem.isSatisfiable()) {
            // get the model
            return problem.model();
        }
        return null;
    }
}
