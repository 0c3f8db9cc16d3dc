package edu.kit.iti.formal.kuromasu;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class Kuromasu {
    /**
     * Recognizes widths and heights.
     */
    private static final Pattern RE_WIDTH_AND_HEIGHT = Pattern.compile("PARAMS  :\\d:(\\d+)x(\\d+)");


    /**
     * Where the file is loaded from.
     */
    private File loadedFrom;

    private int height;
    private int width;
    private final Set<NumberConstraint> numberConstraints = new HashSet<>();

    public Kuromasu() {
    }

    Kuromasu(int h, int w) {
        height = h;
        width = w;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public Set<NumberConstraint> getNumberConstraints() {
        return Collections.unmodifiableSet(numberConstraints);
    }

    /**
     * Loads a Kuromasu from the given file. Supported are lines `h <height>`, `w <width>` and
     * `c <row> <column> <value>`, or a `PARAMS` line with the size followed by a `DESC` line with the
     * encoded number constraints.
     *
     * @param file the file to be loaded
     * @return the loaded Kuromasu
     */
    public static @NotNull Kuromasu load(@NotNull File file) throws IOException {
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {
            Kuromasu k = new Kuromasu();

            String line;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) continue;

                if (line.startsWith("PARAMS")) {
                    Matcher m = RE_WIDTH_AND_HEIGHT.matcher(line);
                    // A PARAMS line that does not match leaves the size unchanged.
                    if (m.matches()) {
                        k.width = Integer.parseInt(m.group(1));
                        k.height = Integer.parseInt(m.group(2));
                    }
                    continue;
                }
                if (line.startsWith("DESC")) {
                    // numbers are constraints, letters skip that many fields
                    Pattern splitter = Pattern.compile("\\d+|\\D+");
                    // Only the text after the last colon is decoded.
                    String desc = line.substring(line.lastIndexOf(':') + 1);

                    Matcher toks = splitter.matcher(desc);
                    // cur is a row-major cell index. Width must already be set by an earlier
                    // PARAMS or w line, because a width of 0 makes the division throw
                    // ArithmeticException. With width 5, cur 7 is row 1, column 2.
                    int cur = 0;
                    while (toks.find()) {
                        try {
                            int n = Integer.parseInt(toks.group());
                            k.numberConstraints.add(new NumberConstraint(cur / k.width, cur % k.width, n));
                            // A number fills one cell. For "3b2", 3 goes to cell 0, b skips two
                            // cells, and 2 goes to cell 3.
                            cur++;
                        } catch (NumberFormatException e) {
                            // Letters ('a' = 1, 'b' = 2, ...) skip fields; `_` only separates numbers.
                            for (char c : toks.group().toCharArray()) {
                                if (c != '_')
                                    cur += c - 'a' + 1;
                            }
                        }
                    }

                    // Reading stops after the DESC line, so later lines are ignored.
                    break;
                }

                // Lines with any other first character are ignored.
                switch (line.charAt(0)) {
                    case 'c':
                        // Expects "c row column value" separated by single spaces. Fewer than
                        // three values or non-numeric text throws.
                        List<Integer> vals = Arrays.stream(line.substring(2).split(" ")).map(Integer::parseInt).toList();
                        NumberConstraint nc = new NumberConstraint(vals.get(0), vals.get(1), vals.get(2));
                        k.numberConstraints.add(nc);
                        break;
                    case 'h':
                        k.height = Integer.parseInt(line.substring(2));
                        break;
                    case 'w':
                        k.width = Integer.parseInt(line.substring(2));
                        break;
                }
            }

            return k;
        }
    }


}
