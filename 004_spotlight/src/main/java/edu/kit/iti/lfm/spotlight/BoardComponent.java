package edu.kit.iti.lfm.spotlight;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.io.File;
import java.io.IOException;

import javax.swing.JComponent;

import edu.kit.iti.lfm.spotlight.Field.Direction;
import edu.kit.iti.lfm.spotlight.Field.FieldColor;

// CSOFF: MagicNumberCheck
/**
 * Class used to visualise a given board on a {@link javax.swing.JFrame}. This is a JComponent that
 * is capable of to visualise a {@link Board} on the JFrame. The Board is strictly divides into
 * {@link Field} which are evenly space (defined by {@link #SPACING}) and, in case of a white or
 * black coloring, colored differently: {@link #DARK_COLOR } for black and {@link #LIGHT_COLOR } for
 * white. A {@link Field#getConstraint()} is printed in the field and {@link Field#getDirection()}
 * is translated to a small but easy visible arrow in the corresponding field. {@link Field} that
 * have no color are visible as the background of the board.
 * <p>
 * The size of the Panel and its {@link Font} can be modified by three different system
 * properties as indicated in {@link #FONT},{@link #SPACING} and {@link #FIELD_SIZE}.
 * </p>
 * <p>
 * The class includes a void main-method for demonstration purpose, please remove afterwards.
 * </p>
 *
 */
public class BoardComponent extends JComponent {
  /**
   * The space between the fields, in pixel. Can be modified by the spotlight.fieldspace
   * system property if necessary.
   */
  private static final int SPACING = Integer.getInteger("spotlight.fieldspace", 5);
  /**
   * The light and dark color used to paint the board. In this case they are white and black.
   */
  private static final Color LIGHT_COLOR = Color.white;
  private static final Color DARK_COLOR = Color.black;
  /**
   * The font used to write the constraints. Its size can be modified by the spotlight.fontsize
   * system property.
   */
  private static final int FONTSIZE = Integer.getInteger("spotlight.fontsize", 16);
  private static final Font FONT = new Font("SansSerif", Font.BOLD, FONTSIZE);
  /**
   * The size of a field on the board in pixel. Can be modified by the spotlight.fieldsize
   * system property if necessary.
   */
  public static final int FIELD_SIZE = Integer.getInteger("spotlight.fieldsize", 50);
  /**
   * The background color of the board.
   */
  private static final Color BACKGROUND_COLOR = new Color(0xe0e0e0);

  /**
   * The board that is visualised next {@link #boardColoring}.
   */
  private final Board board;
  /**
   * The coloring of the board. The special characters are: <br>
   * 1: fields that are <i>white</i> <br>
   * 0: fields that are <i>black</i> <br>
   * -: fields that are <i>uncolored</i>
   * <p>
   * The <b>length</b>of the coloring string must equal the board size
   * ({@link Board#getColoringString()} for an example).
   * </p>
   */
  private String boardColoring;

  /**
   * Creates a new {@link BoardComponent} that can be visualised in a {@link javax.swing.JFrame}.
   *
   * @param board the board to visualise
   */
  public BoardComponent(Board board) {
    assert board != null;
    this.board = board;
    // The coloring is captured once here. Colors set on fields later are not shown by this
    // component.
    this.boardColoring = board.getColoringString();

    // Each field takes FIELD_SIZE plus a leading gap, and one more gap closes the edge. With the
    // defaults (50, 5) and 4 columns: 55*4 + 5 = 225 px.
    setPreferredSize(
        new Dimension((FIELD_SIZE + SPACING) * board.countColumns() + SPACING,
            (FIELD_SIZE + SPACING) * board.countRows() + SPACING)
        );

  }

  /**
   * The main paint method that is inherited from {@link JComponent} and, hence, is called in order
   * to paint this JComponent. The method paints first the background, translates
   * to a strict grid, then colors the fields in {@link #DARK_COLOR } or {@link #LIGHT_COLOR }
   * and writes the constraints into the corresponding
   * fields. Additionally {@link ArrowPainter} is used to paint the arrows in the fields as
   * described in {@link ArrowPainter#draw(Graphics, Field.Direction, int, int)}.
   * <p>
   * A {@link Field} is colored if a color-coding is given, if not it stays transparent. Each
   * field is of size {@link #FIELD_SIZE} with an empty space between them with {@link #SPACING}.
   * </p>
   */
  @Override
  public void paintComponent(Graphics g) {
    Graphics2D g2 = (Graphics2D) g;
    // Antialiasing smooths the diagonal edges of rotated arrows and the text.
    g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    g.setColor(BACKGROUND_COLOR);
    g.fillRect(0, 0, getWidth(), getHeight());

    g.setFont(FONT);
    // Shift the origin past the leading gap so field (0,0) starts at (0,0) in the loops below.
    g.translate(SPACING, SPACING);

    // Create a grid with SPACING-sized spaces in between:
    final int boardWidth = board.countColumns();
    final int boardHeight = board.countRows();

    final int realSize = FIELD_SIZE + SPACING;

    // Now move over the whole grid:
    for (int row = 0; row < boardHeight; row++) {
      for (int column = 0; column < boardWidth; column++) {
        // The loop counts from 0, while Board.getField counts from 1, hence the +1.
        FieldColor sign = getFieldColor(row, column);
        Direction direction = board.getField(row + 1, column + 1).getDirection();

        // Uncolored fields get no filled arrow, only the outline drawn last.
        if (sign != null) {
          g.setColor(sign == FieldColor.BLACK ? DARK_COLOR : LIGHT_COLOR);
          ArrowPainter.fill(g, direction, column * realSize, row * realSize);
        }

        // The text contrasts with the fill: white on black, and black on white or uncolored. Order
        // matters: fill first, then the number, then the outline on top.
        g.setColor(sign == FieldColor.BLACK ? LIGHT_COLOR : DARK_COLOR);
        ArrowPainter.centerString(g,
            Integer.toString(board.getField(row + 1, column + 1).getConstraint()),
            column * realSize + FIELD_SIZE / 2, row * realSize + FIELD_SIZE / 2);

        g.setColor(DARK_COLOR);
        ArrowPainter.draw(g, direction, column * realSize,
            row * realSize);
      }
    }
  }

  /**
   * The method calculates the FieldColor of a certain coordinate on the board (for the
   * visualisation) by the {@link #boardColoring}.
   *
   * @param row number of the row for the Field (countin from 0)
   * @param column number of the column for the Field (counting from 0)
   * @return the FieldColor of the field at (row,column)
   */
  private FieldColor getFieldColor(int row, int column) {
    // A 0-based row-major index, the same order as getColoringString. Any character other than '0'
    // or '1' means uncolored.
    int idx = row * board.countColumns() + column;
    switch (boardColoring.charAt(idx)) {
      case '0':
        return FieldColor.BLACK;
      case '1':
        return FieldColor.WHITE;
      default:
        return null;
    }
  }

  /**
   * //TODO REMOVE for DEMONSTRATION ONLY!
   *
   * @param args the usual meaningless arguments of a main method
   * @throws SpotlightException if anything with the parsing going wrong
   * @throws IOException if you cannot read a file
   */
  public static void main(String[] args) throws SpotlightException, IOException {
    // 3 rows, 1 column, every field pointing SE with constraint 2.
    Board sample = Board.fromStringDescription("3,1,SE:2,SE:2,SE:2");
    sample.getField(1, 1).setColor(FieldColor.WHITE);
    sample.getField(2, 1).setColor(FieldColor.BLACK);
    sample.getField(3, 1).setColor(FieldColor.WHITE);
    sample.visualise();

    Board puzzle = Board.fromFile(new File("p2.sl"));
    int solution[] = new int[]{
        1, 0, 0, 0,
        1, 1, 0, 0,
        1, 0, 0, 0,
        0, 1, 0, 0};

    for (int i = 0; i < solution.length; i++) {
      // The flat index i is mapped to a 1-based row and column, assuming 4 columns. Example: i = 5
      // gives (2,2). Any value other than 1 is black.
      puzzle.getField((i / 4) + 1, i % 4 + 1).setColor(solution[i] == 1 ? FieldColor.WHITE
          : FieldColor.BLACK);
    }


    puzzle.visualise();
  }
}

// CSON: MagicNumberCheck
