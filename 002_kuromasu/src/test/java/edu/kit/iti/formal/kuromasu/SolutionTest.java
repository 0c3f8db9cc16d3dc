/*
 * Builds Kuromasu solutions from letter rows with fill and asserts that isValid rejects each one,
 * either on the 5x5 example read from a file or on boards made with the two-argument constructor.
 */
package edu.kit.iti.formal.kuromasu;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class SolutionTest {
    /**
     * Fills rows of 'b' (black), 'w' (white) and 'X' (not set).
     */
    private static Solution fill(Kuromasu k, String... rows) {
        Solution s = new Solution(k);
        for (int i = 0; i < rows.length; i++)
            for (int j = 0; j < rows[i].length(); j++)
                s.setField(i, j, switch (rows[i].charAt(j)) {
                    case 'b' -> FieldValue.BLACK;
                    case 'w' -> FieldValue.WHITE;
                    default -> FieldValue.NOT_SET;
                });
        return s;
    }

    private static Kuromasu example() throws IOException {
        // The path is relative, so the tests must run with the module folder as working directory.
        return Kuromasu.load(new File("examples/5x5.txt"));
    }

    @Test
    void fieldNotSet() throws IOException {
        assertFalse(fill(example(), "wwXww", "bwwwb", "wwbww", "wbwwb", "wwwww").isValid());
    }

    @Test
    void adjacentBlackFields() {
        // Fields (0,0) and (0,1) are both black and touch.
        assertFalse(fill(new Kuromasu(2, 3), "bbw", "www").isValid());
    }

    @Test
    void numberSeesTooFewWhiteFields() throws IOException {
        assertFalse(fill(example(), "wwbww", "bwwwb", "wwbww", "wbwwb", "wwbww").isValid());
    }

    @Test
    void whiteFieldCutOff() {
        // The white corner (0,0) has black fields to its right and below it, so it cannot reach
        // the other white fields.
        assertFalse(fill(new Kuromasu(3, 3), "wbw", "bww", "www").isValid());
    }
}
