import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import edu.kit.iti.lfm.spotlight.Board;
import edu.kit.iti.lfm.spotlight.Field;
import edu.kit.iti.lfm.spotlight.Formula;
import edu.kit.iti.lfm.spotlight.FormulaVisitor;
import edu.kit.iti.lfm.spotlight.ISpotlightSolver;
import edu.kit.iti.lfm.spotlight.SATSolver;
import edu.kit.iti.lfm.spotlight.SpotlightException;

/**
 * Solves a Spotlight {@link Board} with a SAT solver. Every {@link Field} is a variable (its
 * sequential index on the board, true means lit). The rules are stated as one {@link Formula}
 * that a {@link Tseitin} visitor turns into clauses for the {@link SATSolver}.
 *
 */
public class SpotlightSolver implements ISpotlightSolver {

  @Override
  public boolean solve(Board board) throws SpotlightException {
    try {
      Formula rules = null;
      Formula someLit = null;
      for (Field field : board) {
        Formula lit = new Formula.Literal(field.getSequentialIndex(board));
        List<Field> region = field.getRegion(board);
        // A field is lit iff exactly getConstraint() fields of its region are lit. The map is new
        // for each field because its keys only make sense within one region.
        Formula rule = new Formula.Equiv(lit,
            exactly(board, region, 0, field.getConstraint(), new HashMap<>()));
        rules = rules == null ? rule : new Formula.And(rules, rule);
        // someLit forces at least one lit field, which rules out the all-dark model.
        someLit = someLit == null ? lit : new Formula.Or(someLit, lit);
      }
      SATSolver solver = new SATSolver();
      // Fresh Tseitin variables start at rows * columns + 1, so field indices must not exceed rows
      // * columns.
      Tseitin tseitin = new Tseitin(solver, board.countRows() * board.countColumns());
      // The unit clause on the root literal makes the whole formula true.
      solver.addClause(new Formula.And(rules, someLit).accept(tseitin));
      int[] model = solver.solve();
      if (model == null) {
        return false;
      }
      // The board is coloured only when a model exists; an unsatisfiable board is left untouched.
      board.colorFields(model);
      return true;
    } catch (SpotlightException e) {
      throw e;
    } catch (Exception e) {
      throw new SpotlightException(e);
    }
  }

  /**
   * Returns a formula that holds iff exactly {@code count} fields of the region from index
   * {@code from} on are lit. Equal sub formulas are shared through {@code known}.
   *
   * @param board the board of the fields
   * @param region the fields to count
   * @param from the first index in the region to consider
   * @param count the number of lit fields wanted
   * @param known the formulas built so far, by {@code from * (size + 1) + count}
   * @return the formula
   */
  private static Formula exactly(Board board, List<Field> region, int from, int count,
      Map<Integer, Formula> known) {
    // This happens when more fields are wanted than remain. For example, a region of 3 from index
    // 1 leaves only 2.
    if (count < 0 || count > region.size() - from) {
      return Formula.FALSE;
    }
    // Here count is 0, since the check above rejected count > 0 when no fields remain.
    if (from == region.size()) {
      return Formula.TRUE;
    }
    // The key is unique because count ranges over 0 to size. For size 4, from 2 and count 1 give
    // 2*5+1 = 11.
    int key = from * (region.size() + 1) + count;
    Formula result = known.get(key);
    if (result == null) {
      Formula lit = new Formula.Literal(region.get(from).getSequentialIndex(board));
      // Sharing sub formulas keeps about size² nodes instead of a tree of 2^size.
      result = new Formula.Or(
          new Formula.And(lit, exactly(board, region, from + 1, count - 1, known)),
          new Formula.And(new Formula.Not(lit), exactly(board, region, from + 1, count, known)));
      known.put(key, result);
    }
    return result;
  }

  /**
   * Tseitin encoding: each visit adds the clauses that define a new variable as equivalent to the
   * visited formula and returns it (a literal returns itself, a negation the negated literal).
   * A formula object met again gets the variable it got first.
   */
  private static final class Tseitin implements FormulaVisitor {
    private final SATSolver solver;
    /**
     * Identity, not equals, is used as the key, so only the very same object reuses its variable;
     * exactly shares objects for this.
     */
    private final Map<Formula, Integer> done = new IdentityHashMap<>();
    /**
     * The highest variable in use; the next fresh one is ++lastVar.
     */
    private int lastVar;

    Tseitin(SATSolver solver, int lastVar) {
      this.solver = solver;
      this.lastVar = lastVar;
    }

    /**
     * Returns the literal for the given formula, visiting it only the first time it is met.
     */
    private int literal(Formula formula) {
      Integer known = done.get(formula);
      if (known == null) {
        known = formula.accept(this);
        done.put(formula, known);
      }
      return known;
    }

    /**
     * Returns the literals of both sub formulas of a binary formula and a new variable for it.
     */
    private int[] operands(Formula formula) {
      // Both sub formulas are numbered before the new variable is taken, in array order.
      return new int[] {literal(formula.getSubFormula(0)), literal(formula.getSubFormula(1)),
          ++lastVar};
    }

    @Override
    public int visit(Formula.And formula) {
      int[] s = operands(formula);
      solver.addClause(-s[2], s[0]);
      solver.addClause(-s[2], s[1]);
      solver.addClause(s[2], -s[0], -s[1]);
      return s[2];
    }

    @Override
    public int visit(Formula.Or formula) {
      int[] s = operands(formula);
      solver.addClause(-s[2], s[0], s[1]);
      solver.addClause(s[2], -s[0]);
      solver.addClause(s[2], -s[1]);
      return s[2];
    }

    @Override
    public int visit(Formula.Impl formula) {
      int[] s = operands(formula);
      // The clauses define s[2] as equivalent to (not s[0]) or s[1].
      solver.addClause(-s[2], -s[0], s[1]);
      solver.addClause(s[2], s[0]);
      solver.addClause(s[2], -s[1]);
      return s[2];
    }

    @Override
    public int visit(Formula.Equiv formula) {
      int[] s = operands(formula);
      solver.addClause(-s[2], -s[0], s[1]);
      solver.addClause(-s[2], s[0], -s[1]);
      solver.addClause(s[2], s[0], s[1]);
      solver.addClause(s[2], -s[0], -s[1]);
      return s[2];
    }

    @Override
    public int visit(Formula.Not formula) {
      // A negation needs no new variable, only the negated literal.
      return -literal(formula.getSubFormula(0));
    }

    @Override
    public int visit(Formula.Literal formula) {
      return formula.getValue();
    }
  }
}
