/*
 * Loads a class named SpotlightSolver from the location given as the first argument and runs it on
 * each test case named in the "list" file of the directory given as the second argument. For each
 * case it solves the board read from that directory and compares the board's coloring string with
 * the matching ".solution" file. The exit code is 0 if every case matches, 1 if any case fails or
 * the class is missing, 2 if the class does not implement ISpotlightSolver, and 5 for any other
 * error.
 */
package edu.kit.iti.lfm.spotlight;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;

/**
 * checks whether a solver implementation works or not
 */
class SpotlightChecker {

    public static void main(String args[]) {
        try {
            if(args.length == 0) {
                // With no arguments, both paths resolve against the working directory.
                args = new String[] {"solution", "cases"};
            }
            ISpotlightSolver solver = null;
            try {
                ClassLoader loader = makeClassLoader(args[0]);
                // The name has no package, so the class must sit in the default package under the
                // loader's root.
                Class<?> solverClass = loader.loadClass("SpotlightSolver");
                solver = (ISpotlightSolver) solverClass.newInstance();
            } catch (ClassNotFoundException e) {
                System.out.println("Class SpotlightSolver cannot be found.\n" 
                        + "It must be defined in the default package.\n"
                        + "Please ensure the file is in the class path");
                System.exit(1);
            } catch (ClassCastException e) {
                System.out.println("Class SpotlightSolver MUST implement edu.kit.iti.lfm.spotlight.ISpotlightSolver.");
                System.exit(2);
            }
            List<String> testCases = readListOfStrings(new File(args[1], "list"));
            boolean failed = false;
            for (String entry : testCases) {
                try {
                    String solution = Board.readFileAsString(new File(args[1], entry + ".solution"));
                    File boardFile = new File(args[1], entry);
                    Board board = Board.fromFile(boardFile);
                    System.out.print(entry + ":");
                    // The returned boolean is ignored, so a case is judged only by the coloring
                    // left on the board. An unsatisfiable case passes when its expected string
                    // equals the unchanged board's coloring.
                    solver.solve(board);
                    String theySay = board.getColoringString();
                    System.out.println("returned: " + theySay);
                    System.out.println("expected: " + solution.trim());
                    // Trimming drops a trailing newline from the solution file so that it can
                    // match the coloring string exactly.
                    if (solution.trim().equals(theySay)) {
                        System.out.println("   ... ok");
                    } else {
                        System.out.println("   ... FAILED");
                        failed = true;
                    }
                } catch (SpotlightException e) {
                    System.out.println("   ... EXCEPTION:");
                    failed = true;
                    System.err.println("Exception thrown by solver: ");
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    System.out.println("   ... RUNTIME EXCEPTION:");
                    failed = true;
                    System.err.println("RuntimeException thrown by solver: ");
                    e.printStackTrace();
                }
            }
            System.exit(failed ? 1 : 0);
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(5);
        }
    }

    /**
     * Lines are trimmed first, so blank lines and lines whose first non-space character is '#' are
     * skipped.
     */
    private static List<String> readListOfStrings(File file) throws IOException {
        ArrayList<String> result = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new FileReader(file));
        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            if (line.length() == 0) {
                continue;
            }
            if (line.charAt(0) == '#') {
                continue;
            }
            result.add(line);
        }
        reader.close();
        return result;
    }

    private static ClassLoader makeClassLoader(String filename) throws IOException {
        URL url = new File(filename).toURI().toURL();
        URL[] urls = new URL[] {url};
        return new URLClassLoader(urls);
    }

}
