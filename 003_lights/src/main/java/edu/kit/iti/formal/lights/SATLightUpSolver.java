package edu.kit.iti.formal.lights;

import java.util.ArrayList;
import java.util.List;

import org.sat4j.specs.TimeoutException;

import edu.kit.iti.formal.lights.sat.Clause;
import edu.kit.iti.formal.lights.sat.SATSolver;

/**
 * Solves Light Up (Akari) puzzles by encoding their rules into a SAT problem.
 *
 * The variable {@code i + 1} is true iff a lamp stands on cell {@code i} (cells left to right and top to bottom).
 */
public class SATLightUpSolver implements LightUpSolver {

    private static final char WHITE = '.';
    private static final char LAMP = 'L';

    /**
     * Side length of the board; each solve call overwrites it through parse.
     */
    private int size;
    /**
     * Row-major cells, size * size of them: WHITE, a digit '0' to '4', or 'B'.
     */
    private char[] cells;

    @Override
    public String solve(String formulaAsString) throws LightsFormatException, TimeoutException {
        this.parse(formulaAsString);
        int cellCount = this.cells.length;
        // a variable that is always false, standing for neighbours off the board
        int off = cellCount + 1;

        SATSolver solver = new SATSolver();
        solver.addClause(-off);
        for (int i = 0; i < cellCount; i++) {
            if (this.cells[i] != WHITE) {
                // Walls never hold a lamp.
                solver.addClause(-(i + 1));
                if (this.cells[i] != 'B') {
                    int row = i / this.size;
                    int col = i % this.size;
                    // A digit wall's number is cells[i] - '0', from 0 to 4. A neighbour off the
                    // board is passed as off, which is forced false above. A wall neighbour is
                    // forced false by its own unit clause.
                    List<Clause> clauses = Clause.exactlySetN(this.cells[i] - '0', this.neighbour(row - 1, col, off),
                            this.neighbour(row + 1, col, off), this.neighbour(row, col - 1, off),
                            this.neighbour(row, col + 1, off));
                    for (Clause clause : clauses) {
                        solver.addClause(clause);
                    }
                }
                continue;
            }
            // the cell is lit by a lamp on itself or on a cell it sees
            Clause lit = new Clause(i + 1);
            for (int j : this.seen(i)) {
                lit = lit.concat(j + 1);
                // no two lamps see each other (each pair once)
                if (j > i) {
                    solver.addClause(-(i + 1), -(j + 1));
                }
            }
            solver.addClause(lit);
        }

        int[] model = solver.solve();
        // Null means no lamp placement meets all clauses; main prints "no solution" for it.
        if (model == null) {
            return null;
        }
        // The copy keeps the walls and digits; only white cells can become LAMP.
        char[] result = this.cells.clone();
        for (int literal : model) {
            // Skips false literals and the variable off, which is cellCount + 1.
            if (literal > 0 && literal <= cellCount) {
                result[literal - 1] = LAMP;
            }
        }
        return this.format(result);
    }

    /**
     * Reads the puzzle into {@link #size} and {@link #cells} (white cells as {@link #WHITE}, walls as given).
     */
    private void parse(String puzzle) throws LightsFormatException {
        // Only the first colon splits; a later colon fails as an invalid cell character.
        int colon = puzzle.indexOf(':');
        if (colon < 0) {
            throw new LightsFormatException("missing ':' between size and cells in \"" + puzzle + "\"");
        }
        String sizeText = puzzle.substring(0, colon);
        try {
            this.size = Integer.parseInt(sizeText);
        } catch (NumberFormatException e) {
            // A size that is not a number falls into the same error as a size of zero or less.
            this.size = 0;
        }
        if (this.size <= 0) {
            throw new LightsFormatException("size is not a positive number: \"" + sizeText + "\"");
        }
        StringBuilder cells = new StringBuilder();
        for (char c : puzzle.substring(colon + 1).toCharArray()) {
            if (c >= 'a' && c <= 'z') {
                // A letter stands for a run of white cells: 'a' is 1 and 'z' is 26, so "c" appends
                // 3.
                for (int k = 0; k <= c - 'a'; k++) {
                    cells.append(WHITE);
                }
            } else if ((c >= '0' && c <= '4') || c == 'B') {
                cells.append(c);
            } else {
                throw new LightsFormatException("invalid cell character '" + c + "'");
            }
        }
        // For example, 5:i1g1a1c0B gives 9+1+7+1+1+1+3+1+1 = 25 cells, which matches 5 * 5.
        if (cells.length() != this.size * this.size) {
            throw new LightsFormatException("expected " + this.size * this.size + " cells for size " + this.size
                    + ", found " + cells.length());
        }
        this.cells = cells.toString().toCharArray();
    }

    /**
     * Returns the variable of the given cell, or {@code off} if it is off the board.
     */
    private int neighbour(int row, int col, int off) {
        if (row < 0 || col < 0 || row >= this.size || col >= this.size) {
            return off;
        }
        // Variables are 1-based, so row 1, column 2 on a 5x5 board is 1*5+2+1 = 8.
        return row * this.size + col + 1;
    }

    /**
     * Returns the white cells a lamp on cell {@code i} lights, apart from {@code i} itself.
     */
    private List<Integer> seen(int i) {
        List<Integer> seen = new ArrayList<Integer>();
        int[][] directions = { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } };
        for (int[] d : directions) {
            int row = i / this.size + d[0];
            int col = i % this.size + d[1];
            // A ray stops at the edge or at the first cell that is not white, so walls block
            // light.
            while (row >= 0 && col >= 0 && row < this.size && col < this.size
                    && this.cells[row * this.size + col] == WHITE) {
                seen.add(row * this.size + col);
                row += d[0];
                col += d[1];
            }
        }
        return seen;
    }

    /**
     * Writes cells back in puzzle syntax, white cells as letter runs of at most 26.
     */
    private String format(char[] result) {
        StringBuilder out = new StringBuilder(this.size + ":");
        int run = 0;
        for (char c : result) {
            // Runs are capped at 26 because 'z' is the longest run. Thirty white cells give "zd",
            // which is 26 + 4.
            if (c == WHITE && run < 26) {
                run++;
                continue;
            }
            if (run > 0) {
                out.append((char) ('a' + run - 1));
                run = 0;
            }
            if (c == WHITE) {
                run = 1;
            } else {
                out.append(c);
            }
        }
        if (run > 0) {
            out.append((char) ('a' + run - 1));
        }
        return out.toString();
    }

    /**
     * Solves the puzzle given as the first argument and prints its solution, or {@code no solution}.
     *
     * @param args
     *            The puzzle, e.g. {@code 5:i1g1a1c0B}.
     * @throws TimeoutException
     *             if the SAT solver runs out of time.
     */
    public static void main(String[] args) throws TimeoutException {
        try {
            String solution = new SATLightUpSolver().solve(args[0]);
            System.out.println(solution == null ? "no solution" : solution);
        } catch (LightsFormatException e) {
            System.err.println(e.getMessage());
            System.exit(1);
        }
    }
}
