package edu.kit.iti.lfm.spotlight;

/**
 * Representation of a clause.
 *
 */
public class Clause {
  /**
   * The literals in this clause.
   */
  private final int[] literals;

  /**
   * Create an empty clause.
   *
   * @param space size of the (empty) clause
   */
  private Clause(int space, boolean dummy) {
    // The unused boolean keeps this separate from the public int... constructor. Without it, new
    // Clause(literal) in concat(int) would resolve to this one and create an empty clause of that
    // size. Slots start at zero and must all be filled by the caller.
    literals = new int[space];
  }

  /**
   * Create a clause from a given set of literals. The negation of {@code v} is {@code -v} whereas
   * the positive literal is {@code v} itself. Note that {@code 0} must <b>not</b> be used.
   *
   * @throws IllegalArgumentException if contains an zero literal (read last sentence)
   * @param literals the {@literals} to be put in a clause
   */
  public Clause(int... literals) throws IllegalArgumentException {
    // Literals are copied element by element below, so later changes to the caller's array do not
    // affect the clause.
    this(literals, 0, literals.length);
  }

  /**
   * Create a clause from {@code len} entries of an array, beginning at position {@code start}.
   *
   * @throws NullPointerException if {@code array} is {@code null}
   * @throws IllegalArgumentException if {@code len < 0}
   * @throws IndexOutOfBoundsException if the indices {@code start} through {@code start+len-1} are
   *     not valid indices of {@code array}
   * @throws IllegalArgumentException if array contains an zero literal (read last sentence)
   * @param array An array of {@literals} to be put in a clause
   * @param start The starting position in the array
   * @param len The length of the array
   */
  public Clause(int[] array, int start, int len) throws IndexOutOfBoundsException,
      IllegalArgumentException, NullPointerException {
    // Reject early with a clear message instead of a NegativeArraySizeException from the
    // allocation.
    if (len < 0) {
      throw new IllegalArgumentException("len must be non-negative: " + len);
    }
    literals = new int[len];

    for (int i = 0; i < literals.length; i++) {
      // Invalid indices throw ArrayIndexOutOfBoundsException from this access. A zero anywhere
      // aborts construction.
      literals[i] = array[i + start];
      if (literals[i] == 0) {
        // This is just a if condition esp. no assert statement
        throw new IllegalArgumentException("0 must not be used as a literal");
      }
    }
  }

  /**
   * Create a new clause that contains all literals of {@code this} plus the given {@literal}.
   *
   * @throws IllegalArgumentException if {@code literal == 0}
   * @param literal the {@literal} to concatenate with
   * @return the Clause as a concatenation of the two
   */
  public Clause concat(int literal) throws IllegalArgumentException {
    // A zero literal is rejected by the public constructor. Duplicates are kept and this clause is
    // left unchanged.
    return concat(new Clause(literal));
  }

  /**
   * Create a new clause that contains all literals of {@code this} plus the ones from {@code
   * clause}.
   *
   * @param clause the {@link Clause} to concatenate with
   * @return the Clause as a concatenation of the two
   */
  public Clause concat(Clause clause) {
    int len1 = length();
    int len2 = clause.length();
    // The two copies below fill every slot, so no zero placeholder survives.
    Clause result = new Clause(len1 + len2, true);
    System.arraycopy(literals, 0, result.literals, 0, len1);
    System.arraycopy(clause.literals, 0, result.literals, len1, len2);
    return result;
  }

  /**
   * Return (mostly human-readable) a String representation of this clause, mainly for logging
   * proposes, as a list of numbers separated by commas and surrounded by curly brackets.
   *
   * @return The Clause as a String separated by a comma
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("{");
    for (int i = 0; i < literals.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append(literals[i]);
    }
    sb.append("}");
    return sb.toString();
  }

  /**
   * Return a DIMACS (CNF format) representation of this clause, e.g., 1 2 3 4 0. See also
   * {@link #toString()}
   *
   * @return The clause as a String separated by a single space, closing with " 0"
   */
  public String toDIMACS() {
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < literals.length; i++) {
      sb.append(literals[i]);
      sb.append(" ");
    }
    // DIMACS terminator. Example: {1, -2} gives "1 -2 0", and an empty clause gives "0".
    sb.append(0);
    return sb.toString();
  }

  /**
   * Return an array representation of this clause.
   *
   * @return a deep clone of the internal representation as an int array
   */
  public int[] toArray() {
    // Return a copy so callers cannot change the clause.
    return literals.clone();
  }

  /**
   * Return the length of this clause, i.e. the number of literals in this clause.
   *
   * @return The length of {link literals}
   */
  private int length() {
    return literals.length;
  }

  /**
   * Return the maximum variable, i.e. the maximum absolute value of the literals occurring in this
   * clause.
   *
   * @return the absolute maximum value in {@link literals}
   */
  public int getMaxVar() {
    // An empty clause yields 0.
    int max = 0;
    for (int l : literals) {
      max = Math.max(max, Math.abs(l));
    }
    return max;
  }

  /**
   *
   * Return the information about the entry for {@code var}, i.e. {@literal} is 1 iff {@code var} is
   * in this clause, -1 iff {@code -var} is in the clause, and 0 if {@code var} does not occur in
   * the clause.
   *
   * @param var literal to check for
   * @throws IllegalArgumentException if {@code var < 0}
   * @return var >1, =-1 or if not =0
   */
  public int getVariable(int var) throws IllegalArgumentException {
    // var 0 passes the check but never matches, because literals are non-zero, so it returns 0. If
    // both var and -var occur, whichever comes first decides.
    if (var < 0) {
      throw new IllegalArgumentException("Variable number must be positive");
    }
    for (int i = 0; i < literals.length; i++) {
      if (var == literals[i]) {
        return 1;
      }

      if (var == -literals[i]) {
        return -1;
      }
    }
    return 0;
  }
}
