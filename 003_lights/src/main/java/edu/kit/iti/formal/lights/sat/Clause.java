package edu.kit.iti.formal.lights.sat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A disjunction of literals. A literals is a (positive or negative) boolean variable.
 * A negative literal is indicated by a leading '-' sign right before the index.
 *
 */
public class Clause {

    /**
     * Never contains 0; the array is copied on construction and cloned on export, so no caller can
     * change a clause afterwards.
     */
    private final int[] literals;

    /**
     * parses a clause represented by the given literals. A valid literal range is ([1..], -[1..]) and zero is not
     * allowed. 0 is not allowed to create a clause.
     *
     * @param literals
     *            The literals to create this clause
     * @throws IllegalArgumentException
     *             if one of the literals is 0
     */
    public Clause(int... literals) throws IllegalArgumentException {
        // Copies the caller's array, so later writes to that array do not alter this clause.
        this.literals = new int[literals.length];
        for (int i = 0; i < literals.length; i++) {
            this.literals[i] = literals[i];
            if (literals[i] == 0) {
                throw new IllegalArgumentException("0 must not be used as a literal");
            }
        }
    }

    /**
     * Creates a new clause using this clause and the specified variable.
     *
     * @param var
     *            The variable to append to this clause.
     * @return The extended clause.
     * @throws IllegalArgumentException
     *             If {@code var} is 0.
     */
    public Clause concat(int var) throws IllegalArgumentException {
        int len = this.length();
        int[] newLits = Arrays.copyOf(this.literals, len + 1);
        newLits[len] = var;

        // Goes through the constructor, so a {@code var} of 0 is rejected here as well.
        return new Clause(newLits);
    }

    @Override
    public String toString() {
        return Arrays.toString(this.literals);
    }

    /**
     * @return Array representation of this clause. The caller gains the ownership of the returned int[].
     */
    public int[] toArray() {
        return this.literals.clone();
    }

    /**
     * Returns the number of literal in this clause.
     *
     * @return The length of this clause.
     */
    private int length() {
        return this.literals.length;
    }

    /**
     * Gets the maximum absolute literal occurring in this clause, which the maximum variable used.
     *
     * @return The maximum variable occuring in this clause.
     */
    public int getMaxVar() {
        // An empty clause yields 0, which leaves the solver's maximum variable unchanged.
        int max = 0;
        for (int l : this.literals) {
            max = Math.max(max, Math.abs(l));
        }

        return max;
    }

    /**
     * Generates clauses requiring that exactly {@code n} of the four given variables are true.
     *
     * @param n
     *            The required number of true variables.
     * @param v1
     *            The first variable.
     * @param v2
     *            The second variable.
     * @param v3
     *            The third variable.
     * @param v4
     *            The fourth variable.
     * @return A list of clauses to check this problem.
     * @throws IllegalArgumentException
     *             if {@code n} is less than zero or greater than four.
     */
    public static List<Clause> exactlySetN(int n, int v1, int v2, int v3, int v4) {
        List<Clause> ret = new ArrayList<Clause>();
        switch (n) {
        case 0:
            ret.add(new Clause(-v1));
            ret.add(new Clause(-v2));
            ret.add(new Clause(-v3));
            ret.add(new Clause(-v4));
            break;
        // One "not both" clause per pair (six pairs) allows at most one true; the final clause
        // requires at least one.
        case 1:
            ret.add(new Clause(-v1, -v2));
            ret.add(new Clause(-v1, -v3));
            ret.add(new Clause(-v1, -v4));
            ret.add(new Clause(-v2, -v3));
            ret.add(new Clause(-v2, -v4));
            ret.add(new Clause(-v3, -v4));
            ret.add(new Clause(v1, v2, v3, v4));
            break;
        // Each negative triple forbids three true, and each positive triple forbids three false.
        // So with v1..v4 = 1..4, setting 1 and 2 true satisfies all eight clauses, and setting
        // only 1 true breaks (2, 3, 4).
        case 2:
            ret.add(new Clause(-v1, -v2, -v3));
            ret.add(new Clause(-v2, -v3, -v4));
            ret.add(new Clause(-v3, -v4, -v1));
            ret.add(new Clause(-v4, -v1, -v2));

            ret.add(new Clause(v1, v2, v3));
            ret.add(new Clause(v2, v3, v4));
            ret.add(new Clause(v3, v4, v1));
            ret.add(new Clause(v4, v1, v2));
            break;
        // Every pair must contain a true variable, so at most one is false; the last clause
        // forbids all four being true.
        case 3:
            ret.add(new Clause(v1, v2));
            ret.add(new Clause(v1, v3));
            ret.add(new Clause(v1, v4));
            ret.add(new Clause(v2, v3));
            ret.add(new Clause(v2, v4));
            ret.add(new Clause(v3, v4));

            ret.add(new Clause(-v1, -v2, -v3, -v4));
            break;
        case 4:
            ret.add(new Clause(v1));
            ret.add(new Clause(v2));
            ret.add(new Clause(v3));
            ret.add(new Clause(v4));

            break;
        // Only 0 to 4 can be satisfied with four variables.
        default:
            throw new IllegalArgumentException("not a valid case: " + n);
        }

        return ret;
    }

}
