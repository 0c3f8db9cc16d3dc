/*
 * Runs KuromasuSolver.solve on a saved example, which must come out SAT and valid, and on a 2x2
 * puzzle written to a temporary file, which must come out UNSAT.
 */
package edu.kit.iti.formal.kuromasu;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class KuromasuSolverTest {
    @Test
    void solvesExample() throws Exception {
        Solution s = new KuromasuSolver(Kuromasu.load(new File("examples/6x4.sav"))).solve();
        assertEquals(SolutionState.SAT, s.getState());
        // Validity is checked again on the returned solution instead of relying only on its state.
        assertTrue(s.isValid());
    }

    @Test
    void unsolvableWhenOnlyDisconnectedFillingsRemain(@TempDir Path dir) throws Exception {
        // the 1 forces both neighbours black, which cuts off the other corner
        Path p = Files.writeString(dir.resolve("k.txt"), "h 2\nw 2\nc 0 0 1\n");
        // The file gives height 2, width 2 and a clue of value 1 at row 0, column 0.
        Solution s = new KuromasuSolver(Kuromasu.load(p.toFile())).solve();
        assertEquals(SolutionState.UNSAT, s.getState());
    }
}
