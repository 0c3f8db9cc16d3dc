/*
 * Draws an outlined or filled arrow the size of one board field, turned to one of eight compass
 * directions, and draws text centred on a point. Both draw and fill use the same polygon and
 * rotation, and each works on a copy of the Graphics, so the caller's transform is left as it was.
 */
package edu.kit.iti.lfm.spotlight;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import edu.kit.iti.lfm.spotlight.Field.Direction;

/**
 * Cares about drawing arrows in a given direction.
 *
 */
class ArrowPainter {
  private static final int SIZE = BoardComponent.FIELD_SIZE;

  /**
   * X and NW_Y form a seven-point arrow that points up, with its tip at top centre and its shaft
   * from 0.2 to 0.8 of the width; with SIZE 50 the tip is (25,0) and the wings are (50,25) and
   * (0,25).
   */
  private static final int[] X = new int[] { (int) (SIZE * .5), SIZE, (int) (SIZE * .8),
      (int) (SIZE * .8), (int) (SIZE * .2), (int) (SIZE * .2), 0 };

  private static final int[] NW_Y = new int[] {
    0,
    (int) (SIZE * .5),
    (int) (SIZE * .5),
    SIZE,
    SIZE,
    (int) (SIZE * .5),
    (int) (SIZE * .5)
  };

  private static final double PI_4 = Math.PI / 4;

  private ArrowPainter() {
    throw new Error("Must not be instantiated");
  }

  public static void draw(Graphics g, Direction d, int x, int y) {
    if (d == null) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();

    double theta = getRotation(d);
    // The rotation comes before the translation, so the arrow turns about the field's centre in
    // the caller's coordinates and is then drawn from the field's corner.
    g2.rotate(theta, x + SIZE / 2.0, y + SIZE / 2.0);
    g2.translate(x, y);
    g2.drawPolygon(X, NW_Y, X.length);
    g2.dispose();
  }

  public static void fill(Graphics g, Direction d, int x, int y) {
    if (d == null) {
      return;
    }
    Graphics2D g2 = (Graphics2D) g.create();

    double theta = getRotation(d);
    g2.rotate(theta, x + SIZE / 2.0, y + SIZE / 2.0);
    g2.translate(x, y);
    g2.fillPolygon(X, NW_Y, X.length);
    g2.dispose();
  }

  /**
   * Each step of PI_4 turns the arrow a further 45 degrees clockwise on screen, because y grows
   * downward; E gives PI/2 and turns the arrow to the right.
   */
  private static double getRotation(Direction d) {
    double theta;
    switch (d) {
      case N:
        theta = 0;
        break;
      case NE:
        theta = PI_4;
        break;
      case E:
        theta = 2 * PI_4;
        break;
      case SE:
        theta = 3 * PI_4;
        break;
      case S:
        theta = 4 * PI_4;
        break;
      case SW:
        theta = 5 * PI_4;
        break;
      case W:
        theta = 6 * PI_4;
        break;
      case NW:
        theta = 7 * PI_4;
        break;
      default:
        throw new Error("unreachable");
    }
    return theta;
  }

  public static void centerString(Graphics g, String s, int x, int y) {
    FontMetrics fm = g.getFontMetrics(g.getFont());
    Rectangle2D rect = fm.getStringBounds(s, g);

    int textHeight = (int) (rect.getHeight());
    int textWidth = (int) (rect.getWidth());

    x = x - (textWidth / 2);
    // Taking off half the text height and adding the ascent moves the baseline so that the text is
    // centred vertically on y.
    y = y - (textHeight / 2) + fm.getAscent();


    g.drawString(s, x, y);
  }
}
