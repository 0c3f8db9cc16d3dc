package edu.kit.iti.lfm.spotlight;

import java.util.List;

// CSOFF: MagicNumberCheck

/**
 * {@link Field} are the constituents of a {@link Board}.
 * Each Field has a {@link #getConstraint()}, which describes the number of
 * connections for thsi Field (in game-logic context). A
 * {@link #getDirection()} is also given allowing an easier targeting of Fields
 * to hit on the field. A painted {@link Field} has a corresponding
 * {@link #getColor()} which is either {@link FieldColor#WHITE} or
 * {@link FieldColor#BLACK}. Only already painted fields can have a coloring.
 *
 */
public final class Field {

  /**
   * The directions for the game in Spotlight. They can be pointed to the 8
   * main compass directions and are defined by offsets of each.
   */
  public static enum Direction {
    /** North direction, hence (-1,0). */
    N(-1, 0),
    /** North-East direction, hence (-1,1). */
    NE(-1, 1),
    /** East direction, hence (0,1). */
    E(0, 1),
    /** South-East direction, hence (1,1). */
    SE(1, 1),
    /** South direction, hence (1,0). */
    S(1, 0),
    /** South-west direction, hence (1,-1). */
    SW(1, -1),
    /** West direction, hence (0,-1). */
    W(0, -1),
    /** North-West direction, hence (-1,-1). */
    NW(-1, -1);

    /**
     * Row offsets are negative for north because row 1 is the top row. Every direction has at
     * least one non-zero offset, which keeps Board.getRegionForField from looping forever.
     */
    private final int rowOffset;
    private final int columnOffset;

    Direction(int rowParam, int colParam) {
      this.rowOffset = rowParam;
      this.columnOffset = colParam;
    }

    public int getRowOffset() {
      return rowOffset;
    }

    public int getColumnOffset() {
      return columnOffset;
    }

  }

  /**
   * A white or black color.
   */
  public static enum FieldColor {
    /** A white Field. */
    WHITE,
    /** A black Field. */
    BLACK
  }

  // CSON: MagicNumberCheck

  /**
   * The row in which the Field is on the {@link Board}, counting from 1.
   */
  private final int row;
  /**
   * The column in which the Field is on the {@link Board}, counting from 1.
   */
  private final int column;
  /**
   * The constraint for a Field. Usually describes its connectends (/allowed rooms, because it is
   * basically the same).
   */
  private final int constraint;
  /**
   * The direction of the field. Contains the offset for each feild direction in place (rowOffset
   * and columnOffset).
   */
  private final Direction direction;
  /**
   * The color of the Field if already collored.
   */
  private FieldColor color;

  /**
   * Create an instance of {@link Field}. If the {@link #color} is not set it is
   * null. The {@link #constraint} however, must <b>not</b> be smaller than
   * {@code 0}; in this exception a {@link IllegalArgumentException} is thrown.
   * The {@link #direction} is also not allowed to be {@link null}, in this case
   * a {@link IllegalArgumentException} is also thrown.
   *
   * @param rowParam
   *          the number of the row, the one of the {@link Board} for that as
   *          well
   * @param columnParam
   *          the number of the column, the one of the {@link Board} for that as
   *          well
   * @param constraintParam
   *          the constraint that is available for the Field
   * @param directionParam
   *          the {@link Direction} that is pointed to
   * @param colorParam
   *          the {@link FieldColor} that is already assigned
   */
  public Field(int rowParam, int columnParam, int constraintParam, Direction directionParam, FieldColor colorParam) {
    // Rejected here so getDirection never returns null; Board.toDescriptionString calls toString
    // on it without a check.
    if (directionParam == null) {
      throw new IllegalArgumentException("directionParam must not be null.");
    }
    // Zero is a valid constraint; only negative values are refused.
    if (constraintParam < 0) {
      throw new IllegalArgumentException("constraintParam must be non-negative, but is " + constraintParam);
    }

    // Row and column are not checked against any board. Board.getSequentialIndex and getField do
    // that check when the field is used.
    this.row = rowParam;
    this.column = columnParam;
    this.constraint = constraintParam;
    this.direction = directionParam;
    // A null color means uncolored; color is the only mutable state of a Field.
    this.color = colorParam;
  }

  /**
   * Returns the number of the row of this field.
   *
   * @return the number of the row of this field
   */
  public int getRow() {
    return row;
  }

  /**
   * Returns the number of the column of this field.
   *
   * @return the number of the column of this field
   */
  public int getColumn() {
    return column;
  }

  /**
   * Returns the {@link Direction} of ths Field.
   *
   * @return The {@link #direction} of this class
   */
  public Direction getDirection() {
    return direction;
  }

  /**
   * Returns the rowOffset, i.e the row offset of the {@link Direction} of this field on the
   * {@link Board}.
   *
   * @return The rowOffset as a number {@code >= -1}
   */
  public int getRowOffset() {
    // The result is always in -1..1.
    return direction.getRowOffset();
  }

  /**
   * Returns the columnOffset, i.e the column offset of the {@link Direction} of this field on the
   * {@link Board}.
   *
   * @return The columnOffset as a number {@code >= -1}
   */
  public int getColumnOffset() {
    return direction.getColumnOffset();
  }

  /**
   * Returns the {@link Field#constraint} of the current Field. To be more precise: This is the
   * maxmum number of rooms allowed to cross beyond the field in the direction given by
   * {@link getDirection()}.
   *
   * @return The constraint of this Field, allowed to be positive
   */
  public int getConstraint() {
    return constraint;
  }

  /**
   * Gives back the region (line of Fields in a certain direction, starting next to the current
   * one) for the Board defined.
   *
   * @param board the {@link Board} that is calculated from
   * @return a list of {@link Field} within the {@link Board} given
   */
  public List<Field> getRegion(Board board) {
    // Throws IllegalArgumentException if this field's coordinates lie outside the given board.
    return board.getRegionForField(this.getRow(), this.getColumn());
  }

  /**
   * The sequential index of a {@link Field} on a {@link Board} by index (left-to-right, top-to-down)
   * starting at 1. The other way round described in {@link Board#getField(int, int)}.
   *
   * @param board the {@link Board} that is calculated from
   * @return the sequential index of the {@link Field} on a {@link Board}
   */
  public int getSequentialIndex(Board board) {
    return board.getSequentialIndex(this);
  }

  /**
   * Returns the {@link FieldColor} of the Field. Allowed to be {@code null}.
   *
   * @return the {@link FieldColor} corresponding to the Field
   */
  public FieldColor getColor() {
    return color;
  }

  /**
   * Sets the {@link FieldColor} of the Field.
   *
   * @param newColor A {@link FieldColor} that corresponds to the Field
   */
  public void setColor(FieldColor newColor) {
    // null is allowed and resets the field to uncolored. A BoardComponent created earlier does not
    // pick up the change.
    color = newColor;
  }

  /**
   * Give back a alfanumeric String representation of the {@link Field}.
   *
   * @return a description of the class {@link Field}
   */
  @Override
  public String toString() {
    // Includes the coordinates, unlike the direction:constraint form used by
    // Board.toDescriptionString.
    return "Field@" + getRow() + "," + getColumn() + "(constr=" + getConstraint() + ",direct=" + getDirection() + ")";
  }

}

// CSON: MagicNumberCheck
