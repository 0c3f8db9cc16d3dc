/*
 * A number clue: its value at a given row and column.
 */
package edu.kit.iti.formal.kuromasu;

public record NumberConstraint(int row, int column, int value) {
}
