/*
 * Tests SATLightUpSolver.solve in three ways. A 5x5 solution is checked cell by cell against the
 * Light Up rules, with no fixed expected answer. An unsolvable puzzle must give null. Each
 * malformed input must throw LightsFormatException.
 */
package edu.kit.iti.formal.lights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class SATLightUpSolverTest {

    private final SATLightUpSolver solver = new SATLightUpSolver();

    @Test
    public void solvesPuzzleByTheRules() throws Exception {
        // corner walls need the off-board neighbours to hold no lamp
        String puzzle = "5:1c2bBbo";
        // The cells expand to 25: '1', three whites, '2', two whites, 'B', two whites and fifteen
        // whites.
        String solution = solver.solve(puzzle);
        // substring(2) skips the "5:" prefix, which holds only for one-digit sizes.
        String cells = expand(solution.substring(2));
        String given = expand(puzzle.substring(2));
        for (int i = 0; i < 25; i++) {
            char c = cells.charAt(i);
            // Walls must come back unchanged, and a numbered wall needs exactly that many lamps
            // among its four neighbours.
            if (given.charAt(i) != '.') {
                assertEquals(given.charAt(i), c);
                if (c != 'B') {
                    int lamps = lamp(cells, i / 5 - 1, i % 5) + lamp(cells, i / 5 + 1, i % 5)
                            + lamp(cells, i / 5, i % 5 - 1) + lamp(cells, i / 5, i % 5 + 1);
                    assertEquals(c - '0', lamps, "wall " + i);
                }
                continue;
            }
            // A lamp counts itself, so a lamp cell passes only if no other lamp sees it, and a
            // white cell needs at least one.
            int seen = c == 'L' ? 1 : 0;
            for (int[] d : new int[][] { { -1, 0 }, { 1, 0 }, { 0, -1 }, { 0, 1 } }) {
                int r = i / 5 + d[0], k = i % 5 + d[1];
                // The walk goes on over lamp and white cells and stops at a wall or the edge.
                for (; r >= 0 && k >= 0 && r < 5 && k < 5 && "L.".indexOf(cells.charAt(r * 5 + k)) >= 0; r += d[0], k += d[1]) {
                    seen += lamp(cells, r, k);
                }
            }
            assertTrue(c == 'L' ? seen == 1 : seen >= 1, "cell " + i + " in " + solution);
        }
    }

    @Test
    public void unsolvablePuzzleGivesNull() throws Exception {
        // a 4 in the corner cannot have four lamps around it
        assertNull(solver.solve("2:4c"));
    }

    @Test
    public void malformedPuzzlesThrow() {
        // In turn these have no colon, a non-numeric size, a zero size, an invalid character, and
        // 3 cells ('c') where 4 are needed.
        for (String bad : new String[] { "5i1g", "x:a", "0:", "1:Z", "2:c" }) {
            assertThrows(LightsFormatException.class, () -> solver.solve(bad), bad);
        }
    }

    private static String expand(String cells) {
        StringBuilder out = new StringBuilder();
        for (char c : cells.toCharArray()) {
            // A letter c stands for c - 'a' + 1 white cells, so 'c' gives three.
            out.append(c >= 'a' && c <= 'z' ? ".".repeat(c - 'a' + 1) : String.valueOf(c));
        }
        return out.toString();
    }

    private static int lamp(String cells, int row, int col) {
        return row >= 0 && col >= 0 && row < 5 && col < 5 && cells.charAt(row * 5 + col) == 'L' ? 1 : 0;
    }
}
