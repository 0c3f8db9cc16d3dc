/*
 * Holds a height-by-width grid of FieldValue for one Kuromasu, with i as the row and j as the
 * column. Every cell starts as NOT_SET. isValid combines four private checks, which print a
 * diagnostic for each problem they find. show and print render the grid graphically or as text.
 * state is a separate label that only setState changes; isValid never updates it.
 */
package edu.kit.iti.formal.kuromasu;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import org.jetbrains.annotations.NotNull;

/**
 * An assignment of values to the fields of a Kuromasu.
 */
public class Solution {

    /**
     * These are mutable statics, and print reads them on every call, so changing one alters all
     * later text output.
     */
    public static char BLACK_FIELD = 'b';
    public static char WHITE_FIELD = 'w';

    private final Kuromasu k;
    /**
     * The solution
     */
    private final FieldValue[][] solution;
    private SolutionState state = SolutionState.UNKNOWN;

    public Solution(Kuromasu k) {
        // The grid size is fixed here from the Kuromasu's height and width, and every later bounds
        // check uses those same values.
        this.solution = new FieldValue[k.getHeight()][k.getWidth()];
        for (int i = 0; i < k.getHeight(); i++)
            for (int j = 0; j < k.getWidth(); j++)
                this.solution[i][j] = FieldValue.NOT_SET;
        this.k = k;
    }

    /**
     * Changes the value of the field at the given position
     *
     * @param i the i
     * @param j the j
     * @param v the value
     */
    public void setField(int i, int j, FieldValue v) {
        // Rejects any index outside the grid, for example i equal to the height.
        if (i < 0 || i >= k.getHeight() || j < 0 || j >= k.getWidth())
            throw new IllegalArgumentException("limit exceeded");

        solution[i][j] = v;
    }

    public FieldValue getField(int i, int j) {
        if (i < 0 || i >= k.getHeight() || j < 0 || j >= k.getWidth())
            throw new IllegalArgumentException("limit exceeded");
        return solution[i][j];
    }

    /**
     * These are the rules of the game
     * <ol>
     * <li>The board is filled completely.</li>
     * <li>Neighboring cells to black cells are always white</li>
     * <li>Every white field is reachable from every other white field without going through a black cell.
     * Reachable means vertical or horizontal. Not diagonal.</li>
     * <li>Every field is either white or black</li>
     * <li>no adjacent black cells</li>
     * <li>Every number X on the board must be connected to exactly X-1 other white cells.
     * </ol>
     * <p>
     * Some of these rules can be checked easily.
     * </p>
     * <p>
     * Rule 3 is checked by taking a arbitrary white cells and check whether all other white cells can be reached.
     * </p>
     */
    public boolean isValid() {
        // Uses the non-short-circuit & so that every check runs and prints its diagnostics even
        // after an earlier one fails.
        return everyFieldisSet() & noAdjacentBlackFields() & numberConstraints() & reachability();
    }

    public JFrame show() {
        JFrame frame = new JFrame("Solution");
        // Prints the clicked label's 1-based position among the frame's labels. For example, the
        // first label prints "Child: 1".
        MouseListener mouse = new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int pos = 0;
                for (Component c : e.getComponent().getParent().getComponents()) {
                    pos++;
                    if (c == e.getComponent()) {
                        System.out.format("Child: %d%n", pos);
                    }
                }
            }
        };
        // GridLayout fills the grid row by row, so the label for cell (i,j) ends up at index
        // i*width+j. The constraint loop below depends on this order.
        frame.setLayout(new GridLayout(k.getHeight(), k.getWidth()));
        for (int i = 0; i < k.getHeight(); i++)
            for (int j = 0; j < k.getWidth(); j++) {
                final JLabel lbl = new JLabel();
                lbl.setFont(new Font("Monospaced", Font.PLAIN, 14));
                lbl.setHorizontalTextPosition(SwingConstants.CENTER);
                lbl.setBorder(BorderFactory.createLineBorder(Color.BLACK));
                lbl.setPreferredSize(new Dimension(25, 25));
                lbl.setOpaque(true);
                lbl.addMouseListener(mouse);

                switch (solution[i][j]) {
                    case WHITE -> lbl.setBackground(Color.WHITE);
                    case BLACK -> lbl.setBackground(Color.BLACK);
                    case NOT_SET -> lbl.setBackground(Color.DARK_GRAY);
                }
                frame.add(lbl);
            }

        for (NumberConstraint nc : k.getNumberConstraints()) {
            // For example, with width 5, row 2 and column 3 give label index 13.
            int pos = nc.column() + nc.row() * k.getWidth();
            ((JLabel) frame.getContentPane().getComponent(pos)).setText("" + nc.value());
        }
        frame.pack();
        // Closing this window ends the whole JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        return frame;
    }

    public SolutionState getState() {
        return state;
    }

    public void setState(@NotNull SolutionState state) {
        this.state = state;
    }

    /**
     * Checks connectivity. It seeds from the first white cell among (0,0), (0,1) and (1,0), and
     * fails if none of these is white. It then repeats full sweeps, marking an unreached white
     * cell whenever one of its four neighbours is reached. It stops after the first sweep that
     * marks nothing.
     */
    private boolean reachability() {
        boolean[][] reached = new boolean[k.getHeight()][k.getWidth()];
        // initialize
        if (getField(0, 0) == FieldValue.WHITE)
            reached[0][0] = true;
        else if (k.getWidth() > 1 && getField(0, 1) == FieldValue.WHITE)
            reached[0][1] = true;
        else if (k.getHeight() > 1 && getField(1, 0) == FieldValue.WHITE)
            reached[1][0] = true;
        else {
            System.out.println("Strange solution");
            return false;
        }

        boolean changed = true;
        while (changed) {
            changed = false;
            for (int i = 0; i < k.getHeight(); i++)
                for (int j = 0; j < k.getWidth(); j++) {
                    if (!reached[i][j] && solution[i][j] == FieldValue.WHITE) {
                        Field f = new Field(i, j);
                        for (Field n : f.neighbours4()) {
                            try {
                                // A neighbour with a negative or too-large index throws
                                // ArrayIndexOutOfBoundsException, which the catch treats as not
                                // reached.
                                if (reached[n.x()][n.y()]) {
                                    reached[i][j] = true;
                                    changed = true;
                                }
                            } catch (IndexOutOfBoundsException ignored) {
                            }
                        }
                    }
                }
        }

        // Any white cell still unmarked is cut off from the seed. Only the first such cell is
        // reported before returning.
        for (int i = 0; i < k.getHeight(); i++)
            for (int j = 0; j < k.getWidth(); j++) {
                if (getField(i, j) == FieldValue.WHITE && !reached[i][j]) {
                    System.out.format("Field (%d,%d) is not reached from the start.%n", i, j);
                    return false;
                }
            }
        return true;
    }

    /**
     * The &= operator still evaluates every constraint, so all violations are printed.
     */
    private boolean numberConstraints() {
        boolean b = true;
        for (NumberConstraint nc : k.getNumberConstraints())
            b &= checkNumberConstraint(nc);
        return b;
    }

    /**
     * Counts the white cells visible from the number cell: the cell itself plus straight runs up,
     * down, left and right, each ending at the first non-white cell or at the edge. The count must
     * equal the value. For example, two white cells to the right before a black one, plus one
     * white cell above, give 1+2+1=4.
     */
    private boolean checkNumberConstraint(NumberConstraint nc) {
        Set<Field> reachable = new HashSet<>();
        Field start = new Field(nc.row(), nc.column());
        // A number on a non-white cell fails at once, without counting.
        if (!isWhiteField(start)) {
            System.err.format("Number constraint field should be white (%d,%d)%n", nc.row(), nc.column());
            return false;
        }


        reachable.add(start);

        for (int x = start.x() + 1; x < k.getHeight(); x++) {
            Field p = new Field(x, start.y());
            if (!isWhiteField(p)) break;
            reachable.add(p);
        }
        for (int x = start.x() - 1; x >= 0; x--) {
            Field p = new Field(x, start.y());
            if (!isWhiteField(p)) break;
            reachable.add(p);
        }

        for (int y = start.y() - 1; y >= 0; y--) {
            Field p = new Field(start.x(), y);
            if (!isWhiteField(p)) break;
            reachable.add(p);
        }
        for (int y = start.y() + 1; y < k.getWidth(); y++) {
            Field p = new Field(start.x(), y);
            if (!isWhiteField(p)) break;
            reachable.add(p);
        }

        if (reachable.size() != nc.value()) {
            System.err.format("Number constraint for (%d,%d) contains %d white fields, required %d%n",
                    nc.row(), nc.column(),
                    reachable.size(), nc.value());
            return false;
        }

        return true;
    }

    /**
     * The bounds are tested before the array access, so off-grid positions return false and end
     * the scan loops.
     */
    private boolean isWhiteField(Field p) {
        return 0 <= p.x() && p.x() < k.getHeight() &&
                0 <= p.y() && p.y() < k.getWidth() &&
                solution[p.x()][p.y()] == FieldValue.WHITE;
    }

    /**
     * Each black cell is compared only with its left and upper neighbours. Every adjacent black
     * pair is therefore reported once, at its right or lower cell.
     */
    private boolean noAdjacentBlackFields() {
        boolean b = true;
        for (int i = 0; i < k.getHeight(); i++) {
            for (int j = 0; j < k.getWidth(); j++) {
                if (solution[i][j] == FieldValue.BLACK &&
                        ((j > 0 && solution[i][j - 1] == FieldValue.BLACK) ||
                                (i > 0 && solution[i - 1][j] == FieldValue.BLACK))) {
                    System.err.format("Adjacent black fields (%d,%d)%n", i, j);
                    b = false;
                }
            }
        }
        return b;
    }

    private boolean everyFieldisSet() {
        boolean b = true;
        for (int i = 0; i < k.getHeight(); i++) {
            for (int j = 0; j < k.getWidth(); j++) {
                if (solution[i][j] == FieldValue.NOT_SET) {
                    // Unlike the other messages, this one prints 1-based coordinates.
                    System.err.format("Field (%d,%d) contains NOT_SET%n", i + 1, j + 1);
                    b = false;
                }
            }
        }
        return b;
    }

    /**
     * Writes one line per row, using X for cells that are NOT_SET.
     */
    public void print(PrintStream report) {
        for (int i = 0; i < k.getHeight(); i++) {
            for (int j = 0; j < k.getWidth(); j++) {
                switch (solution[i][j]) {
                    case WHITE:
                        report.print(WHITE_FIELD);
                        break;
                    case BLACK:
                        report.print(BLACK_FIELD);
                        break;
                    case NOT_SET:
                        report.print('X');
                        break;
                }
            }
            report.println();
        }
    }
}
