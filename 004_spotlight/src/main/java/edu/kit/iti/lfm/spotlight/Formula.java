package edu.kit.iti.lfm.spotlight;

import java.util.Arrays;

/**
 * An abstract representation of propositional formula. A formula consist of a number of subformula:
 * <ul>
 * <li>A {@link Literal} cannot have any sub formula, therefore the array is of length 0</li>
 * <li>A operator with one operand like {@link Not} have 1 sub formula</li>
 * <li>A binary operator have 2 sub formula</li>
 * </ul>
 *
 * It comes without any semantics. The following example shows a formula:
 *
 * <pre>
 *  a = (1 ∧ ¬2) ∨ 3
 * </pre>
 * The syntax tree would be:
 * <pre>
 *            ((1 ∧ ¬2) ∨ 3)
 *              /         \
 *           (1 ∧ ¬2)     3
 *           /    \
 *          1     ¬2
 *                 \
 *                  2
 * </pre>
 * <p>
 * For further more information look into the classes attached thereby:
 * <ul>
 * <li>{@link Formula.Not}</li>
 * <li>{@link Formula.And}</li>
 * <li>{@link Formula.Or}</li>
 * <li>{@link Formula.Impl}</li>
 * <li>{@link Formula.Equiv}</li>
 * <li>{@link Formula.Literal}</li>
 * </ul>
 * It is recommended to use {@link #accept(FormulaVisitor)} from {@link FormulaVisitor} in order to
 * operate on this visitor-pattern.
 *
 *
 */
public abstract class Formula {
  /**
   * The constant formula always evaluating to true. Implemented as {@code (1 or not(1))}.
   */
  public static final Formula TRUE = new Or(new Literal(1), new Literal(-1));
  /**
   * The constant formula always evaluating to false. Implemented as {@code (1 and not(1))}.
   */
  public static final Formula FALSE = new And(new Literal(1), new Literal(-1));

  /**
   * All sub formulas for this formula. May be of length 0 if this formula is a literal etc.
   */
  private final Formula[] subFormula;

  public static int depth = 0;

  /**
   * Create a formula with the given sub formulas as arguments.
   *
   * @param subFormulae the subformula in the {@link Formula}
   */
  private Formula(Formula... subFormulae) throws NullPointerException {
    // The null check runs after the assignment, but the exception prevents a half-built formula
    // from escaping. Subclass constructors always pass a fresh varargs array.
    this.subFormula = subFormulae;
    for (Formula f : subFormulae) {
      if (f == null) {
        throw new NullPointerException("Sub formulas must not be null");
      }
    }
  }

  /**
   * Accepts the given visitor by calling its visit method for this {@link Formula}.
   *
   * @param visitor the {@FormulaVisitor} that shall visit this {@link Formula}
   * @return the value returned by the visitor
   */
  public abstract int accept(FormulaVisitor visitor);

  /**
   * Return true iff the object {@code o} is a formula that is structurally equivalent to this
   * formula.
   *
   * @param o the object to be checked for equality
   * @return true whether this {@link Formula} and the {@code o} are structurally equivalent
   */
  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    // Classes must match exactly, so And and Or with the same operands are never equal.
    if (this.getClass() != o.getClass()) {
      return false;
    } else {
      // A Literal has no sub formulas, so deepEquals would call any two literals equal; their
      // values are compared instead.
      if (this instanceof Literal) {
        return ((Literal) this).getValue() == ((Literal) o).getValue();
      }
      Formula f = (Formula) o;
      // Compares recursively and in order, so (1 ∧ 2) is not equal to (2 ∧ 1).
      return Arrays.deepEquals(subFormula, f.subFormula);
    }
  }

  /**
   * Return a hash code for this Formula object.
   *
   * @return the hashCode-value for this {@link Formula}
   */
  @Override
  public int hashCode() {
    // Consistent with equals, because structurally equal formulas print the same text. Example:
    // Literal(-5) hashes "-5". This walks the whole tree on every call.
    return this.toString().hashCode();
  }

  /**
   * Return the sub formula identified by the given index. The index must be zero or one for
   * binary operators and zero for {@link Not}.
   *
   * @param idx the index used to call a certain sub formula
   * @return the wanted sub formula
   */
  public Formula getSubFormula(int idx) throws IndexOutOfBoundsException {
    // An index outside 0..countSubFormulas()-1 throws ArrayIndexOutOfBoundsException.
    return subFormula[idx];
  }

  /**
   * <p>Return the number of sub formulas of this formula. This method need not to be called since
   * the number of subformula can be calculated by the classtype. A {@code Not} has one subformula,
   * binary operators like {@code And} two and {@code Literals} none.</p>
   *
   * @return 1 for unary operations {@link Not} and 2 for binary operations and 0 for
   *         literals
   */
  public int countSubFormulas() {
    return subFormula.length;
  }

  /**
   * Significiant description of the gramtical parts that the {@link Formula} represents. Therefore
   * not the syntax tree (is shown elsewhere).
   *
   * @return a string describing the {@link Formula}
   */
  @Override
  public abstract String toString();


  /**
   * Representation of literals in the formula. A literal is a named variable such as A, B, c, or
   * simply a number. In the DIMACS format literals are represented by non-zero integers (e.g., 2 is
   * the variable with number 2 and -5 is the negation of variable 5).
   *
   */
  public static final class Literal extends Formula {
    /**
     * the value of the literal, either negative or positive {@link Formula}.
     */
    private final int literal;

    /**
     * Create a new literal, e.g., 2 or -5.
     *
     * @param literal the value of the {@link Literal}.
     */
    public Literal(int literal) throws IllegalArgumentException {
      super();
      // Zero has no negation distinct from itself and terminates clauses in DIMACS, so it cannot
      // name a variable.
      if (literal == 0) {
        throw new IllegalArgumentException("0 is not a valid DIMACS literal");
      }
      this.literal = literal;
    }

    @Override
    public int accept(FormulaVisitor visitor) {
      // Passing this selects the visit overload for the concrete class; every subclass repeats
      // this body for that reason.
      return visitor.visit(this);
    }

    @Override
    public String toString() {
      return Integer.toString(literal);
    }

    /**
     * An (non-zero) integer representing the value / variable of this {@code Literal}.
     *
     * @return (non-zero) integer value of the{@link Literal}
     */
    public int getValue() {
      return this.literal;
    }

    /**
     * An (non-zero) integer representing the absolute value / variable of this {@code Literal}.
     *
     * @return The representing integer of this variable without +/-, hence, a positive integer
     */
    public int getVar() {
      // Example: -5 gives 5.
      return Math.abs(this.getValue());
    }
  }

  /**
   * Negation of a formula, e.g., NOT (A OR B).
   *
   */
  public static final class Not extends Formula {
    /**
     * Negates a given formula.
     *
     * @param f1
     *          A {@link Formula} to be negated
     */
    public Not(Formula f1) {
      super(f1);
    }

    @Override
    public int accept(FormulaVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String toString() {
      // The operand is always parenthesised, so Not(Literal 2) prints "¬(2)".
      return "¬(" + this.getSubFormula(0) + ")";
    }
  }

  /**
   * Logical "and" formula, e.g., A AND B AND C, hence 2 sub formulas.
   *
   */
  public static final class And extends Formula {
    /**
     * Connects to formula with a logical AND
     *
     * @param f1 the first subformula
     * @param f2 the second subformula
     */
    public And(Formula f1, Formula f2) {
      super(f1, f2);
    }

    @Override
    public int accept(FormulaVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String toString() {
      // Each binary formula wraps itself in parentheses, so nesting stays unambiguous. Example:
      // And(1, Not(2)) prints "(1 ∧ ¬(2))".
      return "(" + this.getSubFormula(0) + " ∧ " + this.getSubFormula(1) + ")";
    }
  }

  /**
   * Logical "or" formula, e.g., A OR B OR C. Whether commutative or associativity is not
   * considered.
   *
   */
  public static final class Or extends Formula {
    /**
     * Connects to formulas with a logical OR
     *
     * @param f1 the first subformula for the operatio
     * @param f2 the second subformula for the operation
     */
    public Or(Formula f1, Formula f2) {
      super(f1, f2);
    }

    @Override
    public int accept(FormulaVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String toString() {
      return "(" + this.getSubFormula(0) + " ∨ " + this.getSubFormula(1) + ")";
    }
  }

  /**
   * Material implication formula, e.g., A ⟹ B.
   *
   */
  public static final class Impl extends Formula {
    /**
     * Connects to formulas with an implication
     *
     * @param f1
     *          a formula to be connected
     * @param f2
     *          a formula to be connected
     */
    public Impl(Formula f1, Formula f2) {
      super(f1, f2);
    }

    @Override
    public int accept(FormulaVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String toString() {
      return "(" + this.getSubFormula(0) + " ⟹ " + this.getSubFormula(1) + ")";
    }
  }

  /**
   * Logical equivalence formula, e.g., A ⟺ B.
   *
   */
  public static final class Equiv extends Formula {
    /**
     * Connects to formulas with an equivalence.
     *
     * @param f1
     *          a formula to be connected
     * @param f2
     *          a formula to be connected
     */
    public Equiv(Formula f1, Formula f2) {
      super(f1, f2);
    }

    @Override
    public int accept(FormulaVisitor visitor) {
      return visitor.visit(this);
    }

    @Override
    public String toString() {
      return "(" + this.getSubFormula(0) + " ⟺ " + this.getSubFormula(1) + ")";
    }
  }

}
