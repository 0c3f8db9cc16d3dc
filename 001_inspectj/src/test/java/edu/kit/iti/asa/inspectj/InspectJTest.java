/*
 * Starts InspectJ in a child JVM and checks what it prints. inspectjIn builds the command from the
 * running JVM's java binary and class path plus target/examples, runs it in the given folder so
 * InspectJ reads that folder's inspectj.properties, and returns stdout and stderr merged once the
 * exit code is 0; inspectj does the same in the current folder, and the other test classes use it
 * too. Verification results are told apart by two fixed marker texts, one for a counterexample and
 * one for none. A few tests also check files the run writes: result.csv, a dot graph and a copied
 * properties file.
 */
package edu.kit.iti.asa.inspectj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Runs InspectJ as the README starts it: a new JVM in the module folder, which reads
 * inspectj.properties (Verification, bit width 3), loads an example of target/examples
 * through Soot and its JML from examples/src, and asks /usr/bin/z3.
 */
class InspectJTest {

    /**
     * Printed when a counterexample is found; its presence means the property fails.
     */
    private static final String COUNTEREXAMPLE = "Begin: CounterExample";
    /**
     * Printed when the search finds no counterexample within the current bounds.
     */
    private static final String NONE = "No counterexamples found in current scope";

    static String inspectj(String... options) throws Exception {
        return inspectjIn(new File("."), options);
    }

    // runs InspectJ in dir, which reads the inspectj.properties there
    static String inspectjIn(File dir, String... options) throws Exception {
        // Creates InspectJOutput in the working folder before the run; mkdirs does nothing if it
        // already exists.
        new File(dir, "InspectJOutput").mkdirs();
        // Uses the java binary and the class path of the JVM running the tests, plus the compiled
        // examples; target/examples is made absolute so it still resolves when dir is another
        // folder.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path") + File.pathSeparator + new File("target/examples").getAbsolutePath(),
                InspectJ.class.getName()));
        command.addAll(List.of(options));
        // Merging stderr into stdout puts all output in one stream, and reading that stream fully
        // before waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        // Any nonzero exit code fails the test, with the child's output as the message.
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void overflowOfAbsIsCounterexample() throws Exception {
        // Counts the rows of result.csv before the run, 0 if there is no file yet, so the run must
        // add exactly one row.
        File csv = new File("result.csv");
        long lines = csv.exists() ? Files.readAllLines(csv.toPath()).size() : 0;
        // Deletes the old graph so the check below proves that this run wrote it.
        new File("InspectJOutput/demo.verify.Abs_abs.dot").delete();
        String out = inspectj("--class", "demo.verify.Abs", "--method", "abs", "--genGraph", "true");
        // At bit width 3 the literal #b100 is -4 in two's complement, the one value whose negation
        // overflows back to itself, so abs can return a negative number.
        assertTrue(out.contains(COUNTEREXAMPLE) && out.contains("#b100"), out);
        assertTrue(new File("InspectJOutput/demo.verify.Abs_abs.dot").exists());
        List<String> rows = Files.readAllLines(csv.toPath());
        assertEquals(lines + 1, rows.size());
        // The new row starts with the class, the method and three fields that are all 3.
        assertTrue(rows.get(rows.size() - 1).startsWith("demo.verify.Abs,abs,3,3,3,"), rows.toString());
    }

    @Test
    void requiresExcludesOverflow() throws Exception {
        String out = inspectj("--class", "demo.verify.Abs", "--method", "absAboveMin");
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void arrayAccessMayFail() throws Exception {
        // Failing array accesses are checked here with --exception true.
        assertTrue(inspectj("--class", "demo.excp.First", "--method", "first", "--exception", "true")
                .contains(COUNTEREXAMPLE));
    }

    @Test
    void negativeConstantStoredInField() throws Exception {
        assertTrue(inspectj("--class", "demo.field.Field", "--method", "setMinusOne").contains(NONE));
    }

    @Test
    void publicHelperGetsNoInvariant() throws Exception {
        assertTrue(inspectj("--class", "demo.helper.Account", "--method", "close").contains(NONE));
    }

    @ParameterizedTest
    @ValueSource(strings = { "Inline", "Contract" })
    void pureMethodReadsFieldsOfItsOwnReceiver(String mode) throws Exception {
        // In both Inline and Contract mode, other must pass and otherWrong must get a
        // counterexample.
        String out = inspectj("--class", "demo.pure.Pure", "--method", "other", "--methodMode", mode);
        assertTrue(out.contains(NONE), out);
        out = inspectj("--class", "demo.pure.Pure", "--method", "otherWrong", "--methodMode", mode);
        assertTrue(out.contains(COUNTEREXAMPLE), out);
    }

    @ParameterizedTest
    @ValueSource(strings = { "Inline", "Contract", "ContractAndInline" })
    void calleeProvesTwiceInEachMethodMode(String mode) throws Exception {
        // twice must pass in each of the three method modes.
        String out = inspectj("--class", "demo.call.Twice", "--method", "twice", "--methodMode", mode);
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void ensuresHoldsOnEveryReturn() throws Exception {
        String out = inspectj("--class", "demo.ret.Calls", "--method", "max2");
        assertTrue(out.contains(NONE), out);
    }

    @ParameterizedTest
    @ValueSource(strings = { "and", "or", "xor", "not" })
    void bitwiseOperatorsOnIntsAndBooleans(String method) throws Exception {
        String out = inspectj("--class", "demo.bits.Bits", "--method", method);
        assertTrue(out.contains(NONE), out);
    }

    @ParameterizedTest
    @ValueSource(strings = { "div", "rem" })
    void mathIntegerDivisionAndRemainderRoundTowardsZero(String method) throws Exception {
        // A separate folder two levels below the module, so BASE_PATH gets ../../ to reach
        // examples/src from there.
        File dir = new File("target/mathint");
        dir.mkdirs();
        String properties = Files.readString(Path.of("inspectj.properties"))
                .replace("BASE_PATH=examples/src", "BASE_PATH=../../examples/src");
        // The copied properties get MATHINT=true appended, while the module's own file stays as it
        // is.
        Files.writeString(new File(dir, "inspectj.properties").toPath(), properties + "MATHINT=true\n");
        String out = inspectjIn(dir, "--class", "demo.bits.Bits", "--method", method);
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void pureCallInsideAPureCallGetsItsAxiom() throws Exception {
        // in the prefix: this.self().get(); in the arguments: dbl(inc(f))
        String out = inspectj("--class", "demo.nested.Nested", "--method", "value");
        assertTrue(out.contains(NONE), out);
        out = inspectj("--class", "demo.purearg.PureArg", "--method", "incDbl");
        assertTrue(out.contains(NONE), out);
        // The wrong variant must fail, so the passing runs above do not pass merely because
        // nothing is checked.
        out = inspectj("--class", "demo.purearg.PureArg", "--method", "incDblWrong");
        assertTrue(out.contains(COUNTEREXAMPLE), out);
    }

    @Test
    void classWithoutPackageIsVerified() throws Exception {
        // examples/src/Unpackaged.java, in the default package
        String out = inspectj("--class", "Unpackaged", "--method", "abs");
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void loopInvariantIsCheckedOnTheEdgesIntoTheLoop() throws Exception {
        // demo.loopentry.Clamp: the if before the loop jumps to its head or falls through into s = 0
        String out = inspectj("--class", "demo.loopentry.Clamp", "--method", "clamp", "--checkLoopInv", "true");
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void overloadedCalleeHasItsOwnContract() throws Exception {
        // demo.overload.Overload: next(int) and next(int, int) with different ensures
        String out = inspectj("--class", "demo.overload.Overload", "--method", "afterSecond", "--methodMode", "Contract");
        // In Contract mode the call is judged by the ensures of the overload it names.
        assertTrue(out.contains(NONE), out);
        out = inspectj("--class", "demo.overload.Overload", "--method", "afterSecondWrong", "--methodMode", "Contract");
        assertTrue(out.contains(COUNTEREXAMPLE), out);
    }

    @Test
    void specOnArrayOfLibraryClass() throws Exception {
        // demo.libarray.Words: the requires reads words.length and words[0] of a String[]
        String out = inspectj("--class", "demo.libarray.Words", "--method", "first");
        assertTrue(out.contains(NONE), out);
        out = inspectj("--class", "demo.libarray.Words", "--method", "firstWrong");
        assertTrue(out.contains(COUNTEREXAMPLE), out);
    }

    @Test
    void constantLoopBoundCountsEveryIteration() throws Exception {
        // demo.bound.ConstantBound: i = 0 two statements before while (i < 3), and while (i <= 2); both return 3
        assertTrue(inspectj("--class", "demo.bound.ConstantBound", "--method", "upTo").contains(COUNTEREXAMPLE));
        assertTrue(inspectj("--class", "demo.bound.ConstantBound", "--method", "upToIncl").contains(COUNTEREXAMPLE));
    }

    @Test
    void thrownExceptionIsNoNormalReturn() throws Exception {
        // demo.throwing.Guard: throw for x < 0, else return x or seen = x; checked returns check(x), inlined
        assertTrue(inspectj("--class", "demo.throwing.Guard", "--method", "check").contains(NONE));
        // The same method check gets a counterexample once --exception true is set.
        assertTrue(inspectj("--class", "demo.throwing.Guard", "--method", "check", "--exception", "true")
                .contains(COUNTEREXAMPLE));
        assertTrue(inspectj("--class", "demo.throwing.Guard", "--method", "record").contains(NONE));
        // checked, which calls check inlined, must pass without the exception option.
        assertTrue(inspectj("--class", "demo.throwing.Guard", "--method", "checked").contains(NONE));
    }

    @Test
    void abstractMethodCalledInsideContract() throws Exception {
        // demo.shape.Shape: two() calls one(), which calls the abstract sides()
        String out = inspectj("--class", "demo.shape.Shape", "--method", "two", "--methodMode", "Contract");
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void contractOfCalleeReturningItsParameter() throws Exception {
        // demo.identity.Identity: id(y) returns y, ensures \result == y
        String out = inspectj("--class", "demo.identity.Identity", "--method", "same", "--methodMode", "Contract");
        assertTrue(out.contains(NONE), out);
    }
}
