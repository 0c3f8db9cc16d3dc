/*
 * Tests SpotlightSolver in two ways. It is loaded by name from target/classes and run on boards
 * from the cases folder, and both its result and the board's colouring must match.
 * SpotlightChecker is also started as a separate JVM and must exit with 0 and report nothing
 * FAILED.
 */
package edu.kit.iti.lfm.spotlight;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The solver as {@link SpotlightChecker} loads and uses it, on boards of the cases folder.
 */
class SpotlightSolverTest {

  private static final File CASES = new File("cases");

  private static void solve(String name, boolean expected) throws Exception {
    URL classes = new File("target/classes").toURI().toURL();
    // The new URLClassLoader delegates to the system class loader first, so ISpotlightSolver and
    // Board resolve to the test's own classes and the cast works.
    ISpotlightSolver solver = (ISpotlightSolver) new URLClassLoader(new URL[] {classes})
        .loadClass("SpotlightSolver").getDeclaredConstructor().newInstance();
    Board board = Board.fromFile(new File(CASES, name));
    assertEquals(expected, solver.solve(board));
    // The colouring is compared even when solve returns false, so an unsolvable board must still
    // match its .solution file.
    assertEquals(Board.readFileAsString(new File(CASES, name + ".solution")).trim(),
        board.getColoringString());
  }

  @Test
  void solvesBoardWithItsOneSolution() throws Exception {
    solve("square.sl", true);
  }

  @Test
  void leavesUnsolvableBoardUncoloured() throws Exception {
    solve("unsolvable.sl", false);
  }

  private static void check(String... args) throws Exception {
    List<String> command = new ArrayList<>(List.of(
        Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dspotlight.minisat=true", "-cp", System.getProperty("java.class.path"),
        SpotlightChecker.class.getName()));
    command.addAll(List.of(args));
    Process checker = new ProcessBuilder(command).redirectErrorStream(true).start();
    // All output is read before waitFor, so the child cannot block on a full pipe.
    String output = new String(checker.getInputStream().readAllBytes());
    assertEquals(0, checker.waitFor(), output);
    assertFalse(output.contains("FAILED"), output);
    // The output must name unsolvable.sl, which shows that the checker ran over the cases folder.
    assertTrue(output.contains("unsolvable.sl:"), output);
  }

  @Test
  void checkerPassesAllCasesThroughMinisat() throws Exception {
    check("target/classes", CASES.getPath());
  }

  @Test
  void checkerWithoutArgumentsChecksTheCasesFolder() throws Exception {
    // With no arguments the checker must still find the cases folder, as the unsolvable.sl check
    // shows.
    check();
  }
}
