package edu.kit.iti.formal.lights.sat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.sat4j.core.VecInt;
import org.sat4j.minisat.SolverFactory;
import org.sat4j.specs.ContradictionException;
import org.sat4j.specs.IProblem;
import org.sat4j.specs.ISolver;
import org.sat4j.specs.TimeoutException;

/**
 *
 * SAT solver that collects clauses and searches for a satisfying model.
 *
 */
public class SATSolver {

    // We save the maximum variable so we don't need to search it later.
    private int maxVar;
    /**
     * maxVar starts at 0 and only grows as clauses are added.
     */
    private List<Clause> clauses;

    /**
     * Creates a new SATSolver instance.
     */
    public SATSolver() {
        this.clauses = new ArrayList<Clause>();
    }

    /**
     * Adds the specified clause to this SAT solver instance.
     *
     * @param literals
     *            The literal to add to this solver.
     */
    public void addClause(int... literals) {
        this.addClause(new Clause(literals));
    }

    public void addClause(Clause literals) {
        if (literals == null) {
            // Rejects null before maxVar is updated, so a failed call leaves the state untouched.
            throw new NullPointerException();
        }
        this.maxVar = Math.max(this.maxVar, literals.getMaxVar());
        this.clauses.add(literals);
    }

    /**
     * Returns a view on the clauses in this solver instance for inspection.
     *
     * @return A read-only view on this solver instance.
     */
    public List<Clause> getClauses() {
        return Collections.unmodifiableList(this.clauses);
    }

    /**
     * Gets the maximum variable to use ( = maximum literal occurring in this SAT instance)..
     *
     * @return That maximum variable.
     */
    public int getMaximumVariable() {
        return this.maxVar;
    }

    /**
     * Carries out the SAT search and returns a satisfying model.
     *
     * @return A satisfying model for this SAT problem, or null if it is unsatisfiable
     * @throws TimeoutException
     *             if the solver runs out of time.
     */
    public int[] solve() throws TimeoutException {
        // A fresh solver on each call, so solve may run repeatedly with more clauses added in
        // between.
        ISolver solver = SolverFactory.newDefault();

        // Declares variables 1..maxVar so that every literal in the clauses is in range.
        solver.newVar(this.maxVar);
        solver.setExpectedNumberOfClauses(this.clauses.size());

        for (Clause clause : clauses) {

            VecInt v = new VecInt(clause.toArray());

            try {
                solver.addClause(v);
            } catch (ContradictionException e) {
                // The solver found a contradiction while adding the clause, so the result is
                // reported exactly like an unsatisfiable search, without timing output.
                return null;
            }
        }

        IProblem problem = solver;
        long start = System.nanoTime();
        boolean isSat = problem.isSatisfiable();
        long stop = System.nanoTime();
        // Converts nanoseconds to milliseconds, for example 2,500,000 ns gives 2.5 ms.
        System.out.println("SAT: solving took " + ((stop - start) / 1e6) + " ms.");

        if (isSat) {
            return problem.model();
        } else {
            return null;
        }
    }
}
