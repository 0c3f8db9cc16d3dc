/*
 * Checks that Kuromasu.load reads a plain text file and a .sav file into a height, a width and a
 * set of number constraints. The constraints are compared as sets of records, so the order in
 * which they are loaded does not matter.
 */
package edu.kit.iti.formal.kuromasu;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.junit.jupiter.api.Test;

class KuromasuTest {
    @Test
    void loadsLinesOfSizeAndConstraints() throws IOException {
        Kuromasu k = Kuromasu.load(new File("examples/5x5.txt"));
        assertEquals(5, k.getHeight());
        assertEquals(5, k.getWidth());
        // Each record holds row, column and value, e.g. the clue 7 sits at row 4, column 0.
        assertEquals(Set.of(new NumberConstraint(0, 0, 2), new NumberConstraint(1, 2, 3),
                new NumberConstraint(2, 4, 2), new NumberConstraint(3, 3, 6), new NumberConstraint(4, 0, 7)),
                k.getNumberConstraints());
    }

    @Test
    void loadsSaveFile() throws IOException {
        Kuromasu k = Kuromasu.load(new File("examples/6x4.sav"));
        // The file named 6x4 has height 4 and width 6, so its name gives the width first.
        assertEquals(4, k.getHeight());
        assertEquals(6, k.getWidth());
        assertEquals(Set.of(new NumberConstraint(0, 0, 3), new NumberConstraint(0, 5, 2),
                new NumberConstraint(1, 2, 5), new NumberConstraint(2, 0, 3), new NumberConstraint(2, 4, 5),
                new NumberConstraint(3, 3, 6)), k.getNumberConstraints());
    }
}
