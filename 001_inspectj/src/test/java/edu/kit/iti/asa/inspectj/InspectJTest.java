package edu.kit.iti.asa.inspectj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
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

    private static final String COUNTEREXAMPLE = "Begin: CounterExample";
    private static final String NONE = "No counterexamples found in current scope";

    static String inspectj(String... options) throws Exception {
        new File("InspectJOutput").mkdirs();
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path") + File.pathSeparator + "target/examples",
                InspectJ.class.getName()));
        command.addAll(List.of(options));
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes());
        assertEquals(0, p.waitFor(), out);
        return out;
    }

    @Test
    void overflowOfAbsIsCounterexample() throws Exception {
        File csv = new File("result.csv");
        long lines = csv.exists() ? Files.readAllLines(csv.toPath()).size() : 0;
        new File("InspectJOutput/demo.verify.Abs_abs.dot").delete();
        String out = inspectj("--class", "demo.verify.Abs", "--method", "abs", "--genGraph", "true");
        assertTrue(out.contains(COUNTEREXAMPLE) && out.contains("#b100"), out);
        assertTrue(new File("InspectJOutput/demo.verify.Abs_abs.dot").exists());
        List<String> rows = Files.readAllLines(csv.toPath());
        assertEquals(lines + 1, rows.size());
        assertTrue(rows.get(rows.size() - 1).startsWith("demo.verify.Abs,abs,3,3,3,"), rows.toString());
    }

    @Test
    void requiresExcludesOverflow() throws Exception {
        String out = inspectj("--class", "demo.verify.Abs", "--method", "absAboveMin");
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void arrayAccessMayFail() throws Exception {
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
        String out = inspectj("--class", "demo.pure.Pure", "--method", "other", "--methodMode", mode);
        assertTrue(out.contains(NONE), out);
        out = inspectj("--class", "demo.pure.Pure", "--method", "otherWrong", "--methodMode", mode);
        assertTrue(out.contains(COUNTEREXAMPLE), out);
    }

    @ParameterizedTest
    @ValueSource(strings = { "Inline", "Contract", "ContractAndInline" })
    void calleeProvesTwiceInEachMethodMode(String mode) throws Exception {
        String out = inspectj("--class", "demo.call.Twice", "--method", "twice", "--methodMode", mode);
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void ensuresHoldsOnEveryReturn() throws Exception {
        String out = inspectj("--class", "demo.ret.Calls", "--method", "max2");
        assertTrue(out.contains(NONE), out);
    }

    @Test
    void thrownExceptionIsNoNormalReturn() throws Exception {
        // demo.throwing.Guard: throw for x < 0, else return x or seen = x
        assertTrue(inspectj("--class", "demo.throwing.Guard", "--method", "check").contains(NONE));
        assertTrue(inspectj("--class", "demo.throwing.Guard", "--method", "check", "--exception", "true")
                .contains(COUNTEREXAMPLE));
        assertTrue(inspectj("--class", "demo.throwing.Guard", "--method", "record").contains(NONE));
    }

    @Test
    void abstractMethodCalledInsideContract() throws Exception {
        // demo.shape.Shape: two() calls one(), which calls the abstract sides()
        String out = inspectj("--class", "demo.shape.Shape", "--method", "two", "--methodMode", "Contract");
        assertTrue(out.contains(NONE), out);
    }
}
