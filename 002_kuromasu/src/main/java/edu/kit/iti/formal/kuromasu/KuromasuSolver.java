package edu.kit.iti.formal.kuromasu;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.sat4j.specs.TimeoutException;

import edu.kit.iti.formal.lights.sat.Clause;
import edu.kit.iti.formal.lights.sat.SATSolver;

/**
 * Solves a Kuromasu with the SAT solver. The variable of a field is true iff the field is black.
 * The rules of {@link Solution#isValid()} except connectivity are encoded as clauses; connectivity is
 * checked on each model, and a model that fails it is excluded by one more clause.
 */
public class KuromasuSolver {
    /**
     * The directions (row, column) in which a number sees its fields.
     */
    private static final int[][] DIRECTIONS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};

    private final Kuromasu k;
    private final SATSolver sat = new SATSolver();
    private int nextVar;

    public KuromasuSolver(@NotNull Kuromasu k) {
        this.k = k;
        // Variables 1 to height * width stand for fields; choice variables are numbered after
        // them, e.g. from 25 for a 6x4 grid.
        this.nextVar = k.getHeight() * k.getWidth() + 1;
    }

    public static void main(String[] args) throws IOException, TimeoutException {
        Solution s = new KuromasuSolver(Kuromasu.load(new File(args[0]))).solve();
        s.print(System.out);
        System.out.println(s.getState());
        s.show().setVisible(true);
    }

    /**
     * Searches a filling that satisfies every rule of {@link Solution#isValid()}.
     *
     * @return a solution with state SAT and every field set, or one with state UNSAT if there is none
     */
    public @NotNull Solution solve() throws TimeoutException {
        encode();
        int[] model;
        while ((model = sat.solve()) != null) {
            Set<Integer> positive = new HashSet<>();
            // The model holds signed literals, so only the positive ones mark black fields.
            for (int l : model) positive.add(l);
            Solution s = new Solution(k);
            List<Integer> black = new ArrayList<>();
            for (int i = 0; i < k.getHeight(); i++)
                for (int j = 0; j < k.getWidth(); j++) {
                    boolean b = positive.contains(var(i, j));
                    s.setField(i, j, b ? FieldValue.BLACK : FieldValue.WHITE);
                    // The negated literals form the clause that rules out this exact black set.
                    if (b) black.add(-var(i, j));
                }
            // isValid also checks connectivity, which the clauses do not encode.
            if (s.isValid()) {
                s.setState(SolutionState.SAT);
                return s;
            }
            // More black fields cannot join the white ones again without two black neighbours,
            // so one of these black fields has to be white.
            sat.addClause(black.stream().mapToInt(Integer::intValue).toArray());
        }
        // Without any model left, no filling satisfies every rule.
        Solution s = new Solution(k);
        s.setState(SolutionState.UNSAT);
        return s;
    }

    private int var(int i, int j) {
        // Row-major and starting at 1, because 0 is no literal; for width 6, field (1, 2) is
        // variable 9.
        return i * k.getWidth() + j + 1;
    }

    private boolean inside(int i, int j) {
        return 0 <= i && i < k.getHeight() && 0 <= j && j < k.getWidth();
    }

    private void encode() {
        for (int i = 0; i < k.getHeight(); i++)
            for (int j = 0; j < k.getWidth(); j++) {
                // No two black fields touch horizontally or vertically; each pair is added only
                // once.
                if (i + 1 < k.getHeight()) sat.addClause(-var(i, j), -var(i + 1, j));
                if (j + 1 < k.getWidth()) sat.addClause(-var(i, j), -var(i, j + 1));
            }
        for (NumberConstraint nc : k.getNumberConstraints()) {
            // A numbered field itself is white.
            sat.addClause(-var(nc.row(), nc.column()));
            encodeNumber(nc);
        }
    }

    /**
     * The number sees exactly n[d] white fields in direction d, for one choice of n with sum value - 1.
     * Each choice gets a variable implying its fields; one choice must hold.
     */
    private void encodeNumber(NumberConstraint nc) {
        int[] max = new int[4];
        // max[d] counts the fields from the number to the edge in direction d.
        for (int d = 0; d < 4; d++)
            while (inside(nc.row() + (max[d] + 1) * DIRECTIONS[d][0], nc.column() + (max[d] + 1) * DIRECTIONS[d][1]))
                max[d]++;

        List<Integer> choices = new ArrayList<>();
        // value counts the number's own field, so the four directions share value - 1.
        int rest = nc.value() - 1;
        for (int n0 = 0; n0 <= Math.min(max[0], rest); n0++)
            for (int n1 = 0; n1 <= Math.min(max[1], rest - n0); n1++)
                for (int n2 = 0; n2 <= Math.min(max[2], rest - n0 - n1); n2++) {
                    int n3 = rest - n0 - n1 - n2;
                    // n3 is never negative, because n2 goes at most to rest - n0 - n1.
                    if (n3 > max[3]) continue;
                    int choice = nextVar++;
                    choices.add(choice);
                    int[] n = {n0, n1, n2, n3};
                    for (int d = 0; d < 4; d++) {
                        for (int s = 1; s <= n[d]; s++)
                            sat.addClause(-choice, -var(nc.row() + s * DIRECTIONS[d][0], nc.column() + s * DIRECTIONS[d][1]));
                        // The field after the last seen one must be black, unless the run reaches
                        // the edge.
                        if (n[d] < max[d])
                            sat.addClause(-choice, var(nc.row() + (n[d] + 1) * DIRECTIONS[d][0], nc.column() + (n[d] + 1) * DIRECTIONS[d][1]));
                    }
                }
        // At least one choice must hold. Two different choices cannot both hold: where they
        // differ, one forces a field black that the other needs white.
        sat.addClause(new Clause(choices.stream().mapToInt(Integer::intValue).toArray()));
    }
}
