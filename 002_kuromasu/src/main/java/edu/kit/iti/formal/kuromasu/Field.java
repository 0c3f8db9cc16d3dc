/*
 * Represents one grid cell by coordinates, where x is the row and y the column, as Solution uses
 * them. Neighbour methods only add or subtract 1 from a coordinate and do no bounds check, so
 * callers must discard off-grid results. Cells are ordered by x first, then by y.
 */
package edu.kit.iti.formal.kuromasu;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public record Field(int x, int y) implements Comparable<Field> {
    /**
     * Returns the four orthogonal neighbours in the order above, bottom, right, left. Any of them
     * may lie outside the board.
     */
    public Field @NotNull [] neighbours4() {
        return new Field[]{above(), bottom(), right(), left()};
    }

    public @NotNull Field above() {
        return new Field(x - 1, y);
    }

    public @NotNull Field bottom() {
        return new Field(x + 1, y);
    }

    public @NotNull Field left() {
        return new Field(x, y - 1);
    }

    public @NotNull Field right() {
        return new Field(x, y + 1);
    }

    public Field[] neighboursD() {
        return new Field[]{
                new Field(x - 1, y - 1),
                new Field(x + 1, y - 1),
                new Field(x - 1, y + 1),
                new Field(x + 1, y + 1)};
    }

    @Override
    public String toString() {
        return String.format("(%d,%d)", x, y);
    }

    @Override
    public int compareTo(@NotNull Field o) {
        // Compares rows first, so (1,9) sorts before (2,0).
        Comparator<Field> cmpX = Comparator.comparing(it -> it.x);
        Comparator<Field> cmpY = Comparator.comparing(it -> it.y);

        return cmpX
                .thenComparing(cmpY)
                .compare(this, o);
    }
}
