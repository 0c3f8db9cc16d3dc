package edu.kit.iti.lfm.spotlight;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.JFrame;

import edu.kit.iti.lfm.spotlight.Field.Direction;

// CSOFF: MagicNumberCheck

/**
 * The main class for a playing field. The board consists of a 2-dimensional field of
 * {@link Field}s. This can be visualised using {@link #visualise()}, read from a file using
 * {@link #fromFile(File)} and {@link #fromStringDescription(String)}, and stored in the language
 * given by {@link Board#toDescriptionString()}.
 *
 */
public class Board implements Iterable<Field> {
  /**
   * Number of rows in the board.
   */
  private final int numberOfRows;
  /**
   * Number of columns in the board.
   */
  private final int numberOfColumns;
  /**
   * Description of the board consisting of {@link Field}s.
   */
  private final Field[][] rowColumn2Field;

  /**
   * Creates a new (empty) board.
   *
   * @param numberOfRows number of rows on the board
   * @param numberOfColumns number of columns on the board
   */
  Board(int numberOfRows, int numberOfColumns) {
    // Both dimensions must be at least 1. fromStringDescription relies on this
    // IllegalArgumentException to reject bad sizes.
    if (numberOfColumns > 0 && numberOfRows > 0) {
      this.numberOfColumns = numberOfColumns;
      this.numberOfRows = numberOfRows;
      this.rowColumn2Field = new Field[numberOfRows][numberOfColumns];
    } else {
      throw new IllegalArgumentException(
          "Board must have positive column- and row-Quantity, not ("
              + numberOfColumns + "," + numberOfRows + ")");
    }
  }


  /**
   * Returns the number of columns in the board.
   *
   * @return the number of columns
   */
  public int countColumns() {
    return numberOfColumns;
  }

  /**
   * Returns the number of rows in the board.
   *
   * @return the number of rows
   */
  public int countRows() {
    return numberOfRows;
  }

  /**
   * Whether the given pair of coordinates are within this board.
   *
   * @param row the number of the row (counting starts at 1)
   * @param column the number of the column (counting starts at 1)
   * @return whether the given coordinates are within this board
   */
  public boolean containsCoordinates(int row, int column) {
    if (row > 0 && row <= numberOfRows && column > 0 && column <= numberOfColumns) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Returns the {@link Field} of this board that is at the given coordinates. <b>Note</b> the
   * counting of coordinates starts at 1 <b>not</b> at 0.
   *
   * @param row the row, a number (non-zero positive integer)
   * @param column the column, a non-zero positive integer
   * @return the field at the given position
   */
  public Field getField(int row, int column) {
    if (!containsCoordinates(row, column)) {
      throw new IllegalArgumentException(
          "the coordinates (" + row + "," + column + ") are not within the bounds (1.."
              + numberOfRows + ", 1.." + numberOfColumns + ")");
    } else {
      // Coordinates start at 1 but the array starts at 0. Fields never assigned are still null
      // here.
      return rowColumn2Field[row - 1][column - 1];
    }
  }

  /**
   * Returns the list of fields that are in a straight line, following the direction given by the
   * {@link Field} at the given position.
   *
   * @param row the row, a number (non-zero positive integer)
   * @param column the column, a non-zero positive integer
   * @return the list of fields in the region (the field itself is not included)
   */
  public List<Field> getRegionForField(int row, int column) {
    if (!containsCoordinates(row, column)) {
      throw new IllegalArgumentException(
          "The field (" + row + ", " + column + ") is not on the board");
    }
    Field field = getField(row, column);

    List<Field> returnValue = new ArrayList<>();
    // Step before adding, so the start field is excluded. The loop ends because every Direction
    // has a non-zero offset and eventually leaves the board. Example: on a 3x3 board, (1,1) with
    // SE yields (2,2) and (3,3).
    while (true) {
      row += field.getRowOffset();
      column += field.getColumnOffset();
      if (!this.containsCoordinates(row, column)) {
        break;
      }
      returnValue.add(getField(row, column));
    }

    return returnValue;
  }

  /**
   * Returns the sequential index of the given {@link Field} on this board. The indexing of fields
   * is considered left-to-right, top-to-bottom, starting at <b>one</b>.
   *
   * @param field a certain {@link Field} on the board
   * @return the sequential index of the field on the Board starting at 1.
   */
  public int getSequentialIndex(Field field) {
    int row = field.getRow();
    int column = field.getColumn();
    if (!containsCoordinates(row, column)) {
      throw new IllegalArgumentException(
          "The field (" + row + ", " + column + ") is not on the board");
    }
    // Row-major and 1-based, giving a range of 1..rows*columns. Example: with 3 columns, (2,1)
    // gives 1 + 1*3 = 4.
    return column + (row - 1) * this.countColumns();
  }

  /**
   * Returns an fieldIterator over all Fields of the board. Hence, all field of the board are iterated
   * over left to right and top down. The first field is top-left, second field is to the right and
   * so on. Beginning top-left corner, ending bottom-right corner.
   *
   * @return an fieldIterator over all Fields of the board
   */
  @Override
  public Iterator<Field> iterator() {
    // The iterator runs over a fresh row-major list, so changing that list does not change the
    // board. Unset fields appear as null entries.
    List<Field> listContainer = new ArrayList<>();
    for (Field[] zeile : rowColumn2Field) {
      listContainer.addAll(Arrays.asList(zeile));
    }
    return listContainer.iterator();
  }

  /**
   * Shows the graphical represenation of this board in a window on the screen.
   */
  public void visualise() {
    JFrame frame = new JFrame();
    // Hide instead of exit, so closing one window leaves other boards and the JVM running.
    frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);

    frame.getContentPane().add(new BoardComponent(this));

    frame.pack();
    frame.setVisible(true);
  }


  /**
   * Create a string representing the coloring of the board. The special characters are: <br>
   * 1: fields that are <i>white</i> <br>
   * 0: fields that are <i>black</i> <br>
   * -: fields that are <i>uncolored</i>
   *
   * @return a String representation of the board-coloring.
   */
  public String getColoringString() {
    StringBuilder sb = new StringBuilder();
    // Iteration order matches getSequentialIndex, so character i-1 belongs to the field with index
    // i. A null color becomes '-'.
    for (Field field : this) {
      Field.FieldColor sign = field.getColor();
      if (sign == null) {
        sb.append("-");
      } else if (sign == Field.FieldColor.BLACK) {
        sb.append("0");
      } else {
        sb.append("1");
      }
    }
    return sb.toString();
  }


  /**
   * Assign colors to all fields on this board. The coloring is given via a String of digits: <br>
   * 1: fields that are <i>white</i> <br>
   * any other digit: fields that are <i>black</i>
   * <p>
   * The <b>length</b> of the coloring string must equal the size of the board
   * ({@link Board#getColoringString()} for an example)
   * </p>
   *
   * @param coloring the coloring String
   */
  public void colorFields(String coloring) {
    if (coloring.length() != countColumns() * countRows()) {
      throw new IllegalArgumentException("Board has " + (countColumns() * countRows())
          + "fields, but String has " + coloring.length() + " number of elements");
    }

    for (Field field : this) {
      // Each character is parsed on its own as a number. '1' is white and any other digit is
      // black. A '-' or a letter throws NumberFormatException, so a string from getColoringString
      // with uncolored fields is rejected.
      int r = Integer.valueOf(coloring.substring(
          field.getSequentialIndex(this) - 1, field.getSequentialIndex(this)));
      field.setColor(r == 1 ? Field.FieldColor.WHITE : Field.FieldColor.BLACK);
    }
  }

  /**
   * Assign colors to all fields on this board. The coloring is given via an array of integers:
   * <p>
   * positive values: fields that are <i>white</i> <br>
   * other values: fields that are <i>black</i>
   * </p>
   *
   * <p>
   * The length of the coloring array must be <b>at least</b> the size of the board
   * </p>
   *
   * @param coloring the coloring array
   */
  public void colorFields(int[] coloring) {
    // Unlike the String variant, a longer array is accepted; entries beyond rows*columns are
    // ignored.
    if (coloring.length < countColumns() * countRows()) {
      throw new IllegalArgumentException("Board has " + (countColumns() * countRows())
          + "fields, but int[] only has " + coloring.length + " number of elements");
    }

    for (Field field : this) {
      field.setColor(
          coloring[field.getSequentialIndex(this) - 1] > 0
              ? Field.FieldColor.WHITE
              : Field.FieldColor.BLACK);
    }
  }


  // CSON: MagicNumberCheck

  /**
   * Creates a Board described in a String that was create by
   * {@link Board#toDescriptionString()}. The String must have the following description:
   *
   * <pre>
   * numberOfRows,numberOfColumns,Field[0],Field[1],...,Field[numberOfRows*numberOfColumns]
   * </pre>
   * <p>
   * with each {@link Field[index]} consisting of [Direction:Constraint], for example: NW:0 with
   * {@link Field#getDirection()}=NW and {@link Field#getConstraint()}=0
   * </p>
   * <p>
   * The {@link Field#getColor()} is ignored as it cannot be set within the String.
   * </p>
   *
   * @param descr the description String
   * @return the Board described by the String
   * @throws SpotlightException if the String cannot be decoded
   */
  public static Board fromStringDescription(String descr) throws SpotlightException {
    // ';' and ',' are interchangeable separators.
    String[] parts = descr.split("[;,]");
    if (parts.length < 2) {
      throw new SpotlightException("Too few arguments");
    }

    Board result;
    // NumberFormatException is a subclass of IllegalArgumentException, so both unparsable numbers
    // and non-positive sizes from the constructor end up as SpotlightException.
    try {
      int rows = Integer.parseInt(parts[0].trim());
      int cols = Integer.parseInt(parts[1].trim());
      result = new Board(rows, cols);
    } catch (IllegalArgumentException ex) {
      throw new SpotlightException("Illegal number in width/height", ex);
    }

    int columnQuantity = result.countColumns();
    int rowQuantity = result.countRows();

    // Two header entries plus one per field. Example: "3,1,SE:2,SE:2,SE:2" splits into 5 = 2 + 3*1
    // parts.
    if (parts.length != 2 + columnQuantity * rowQuantity) {
      throw new SpotlightException(
          "Expected " + (2 + columnQuantity * rowQuantity) + " elements, but received "
              + parts.length);
    }

    for (int row = 0; row < rowQuantity; row++) {
      for (int column = 0; column < columnQuantity; column++) {
        try {
          // The offset of 2 skips the header. Only the whole token is trimmed, so spaces around
          // ':' make Direction.valueOf or parseInt fail.
          String[] comp = parts[row * columnQuantity + column + 2].trim()
              .split(":");
          if (comp.length != 2) {
            throw new SpotlightException(
                "Illegal spec: " + parts[row * columnQuantity + column + 2]);
          }
          // valueOf needs the exact, case-sensitive enum name. The Field constructor still rejects
          // a negative constraint, and the catch below wraps that as well.
          Direction dir = Direction.valueOf(comp[0]);
          int val = Integer.parseInt(comp[1]);

          result.rowColumn2Field[row][column] = new Field(row + 1, column + 1, val, dir, null);

        } catch (Exception e) {
          // Row and column in this message count from 0, unlike getField.
          throw new SpotlightException(
              "Error in spec for " + row + ", " + column + ": "
                  + e.getMessage(), e);
        }
      }
    }

    return result;

  }

  /**
   * Reads a String description from the file. This is then converted into a {@link Board}.
   *
   * @param file a file that described a a Board
   * @return a Board consisting of Fields instantiates from a file
   * @throws IOException if the file cannot be read
   * @throws SpotlightException if the String cannot be decoded
   */
  public static Board fromFile(File file) throws SpotlightException, IOException {
    return fromStringDescription(readFileAsString(file));
  }

  /**
   * Read a String from a File.
   *
   * @param file A File from which we create a String
   * @return A description of the file in String-Format
   * @throws IOException if some I/O-Exception occurs
   */
  public static String readFileAsString(File file) throws IOException {
    // The buffer is sized from the file length and filled by a single read. The bytes are decoded
    // with the platform default charset.
    long length = file.length();
    byte[] buffer = new byte[(int) length];
    FileInputStream f = null;
    try {
      f = new FileInputStream(file);
      int count = f.read(buffer);
      assert count == length;
      return new String(buffer);
    } finally {
      // f is still null if opening failed. Closing in finally releases the stream even when read
      // throws.
      if (f != null) {
        f.close();
      }
    }
  }

  /**
   * Creates a string description that can be read by {@link #fromStringDescription(String)}. The
   * syntax is as follows:
   *
   * <pre>
   * numberOfRows,numberOfColumns,Field[0],Field[1],...,Field[numberOfRows*numberOfColumns]
   * </pre>
   *
   * with each {@link Field[index].toString()} having a syntax as follows:
   *
   * <pre>
   * direction:constraint
   * </pre>
   *
   * For example:
   *
   * <pre>
   * N:4
   * </pre>
   *
   * for a direction called N and a constraint equal to 4. The {@link Field#getColor()} is ignored
   * as it cannot be set within the String.
   *
   * @return a string description to create this board
   */
  public String toDescriptionString() {
    StringBuilder sb = new StringBuilder();
    // Writes only ','-separated direction:constraint entries, the format fromStringDescription
    // reads back; colors are not written.
    sb.append(numberOfRows + "," + numberOfColumns);
    for (Field field : this) {
      sb.append(",");
      sb.append(field.getDirection().toString());
      sb.append(":");
      sb.append(field.getConstraint());
    }
    return sb.toString();
  }

  /**
   * Returns a String view of the given board, without any coloring.
   *
   * @return a string containing all Fields in Compact String-format with direction and constraint.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    for (Field field : this) {
      sb.append(field.toString());
    }
    return sb.toString();
  }
}
