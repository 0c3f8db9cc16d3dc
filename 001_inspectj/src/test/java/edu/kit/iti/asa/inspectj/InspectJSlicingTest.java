/*
 * Runs InspectJ's Abstraction and Validation modes in a separate JVM through
 * InspectJTest.inspectj, then checks its console text and the files it writes under target/slice.
 * A needed source line shows up in the output as an absolute file path, an underscore and the line
 * number, so most assertions build that text and search for it. An unneeded line is checked in the
 * rewritten source, where it becomes a call to a generated method whose name carries its line
 * number. Each test that runs two modes gives both the same output folder and runs Abstraction
 * first.
 */
package edu.kit.iti.asa.inspectj;

import static edu.kit.iti.asa.inspectj.InspectJTest.inspectj;
import static edu.kit.iti.asa.inspectj.InspectJTest.inspectjIn;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Abstraction and Validation of the examples (mostly demo.slice.Counter) through InspectJ's start (see InspectJTest);
 * the abstracted sources and the necessary labels go to folders under target/slice.
 */
class InspectJSlicingTest {

    private static final String COUNTER = new File("examples/src/demo/slice/Counter.java").getAbsolutePath() + "_";

    @Test
    void resultOfAddNeedsOnlyItsLastTwoLines() throws Exception {
        // Abstraction of add with unsat-core optimization switched on, writing its results to
        // target/slice/add.
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.slice.Counter", "--method", "add",
                "--optimizeUnsatCore", "true", "--output", "target/slice/add");
        // Keeps only the label lines of Counter.java, as a set: a label printed twice counts once,
        // and any other Counter line breaks the equality below.
        Set<String> listed = out.lines().filter(l -> l.startsWith(COUNTER)).collect(Collectors.toSet());
        assertEquals(Set.of(COUNTER + 14, COUNTER + 15), listed, out);
        assertTrue(out.contains("unnecessaryNum = 2"), out);
        String abstracted = Files.readString(Path.of("target/slice/add/demo/slice/Counter.java"));
        assertTrue(abstracted.contains("calls = pure_12();") && abstracted.contains("total = pure_13();")
                && abstracted.contains("native int pure_13();"), abstracted);
        // The needed labels are also serialized into the output folder.
        assertTrue(new File("target/slice/add/necessaryLabelSerized.ser").exists());
    }

    @Test
    void negationInAbsAboveMinIsTranslated() throws Exception {
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.verify.Abs", "--method", "absAboveMin",
                "--output", "target/slice/absAboveMin");
        assertTrue(out.contains(new File("examples/src/demo/verify/Abs.java").getAbsolutePath() + "_20"), out);
        assertTrue(new File("target/slice/absAboveMin/demo/verify/Abs.java").exists());
    }

    @Test
    void negativeConstantInFieldIsTranslatedAndValidated() throws Exception {
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.field.Field", "--method", "setMinusOne",
                "--output", "target/slice/setMinusOne");
        assertTrue(out.contains(new File("examples/src/demo/field/Field.java").getAbsolutePath() + "_10")
                && !out.contains("A counterexample exists!"), out);
        // Validation reuses the output folder that the Abstraction run above has just filled.
        out = inspectj("--runMode", "Validation", "--class", "demo.field.Field", "--method", "setMinusOne",
                "--output", "target/slice/setMinusOne");
        assertTrue(out.contains("The counterexample is NOT valid"), out);
    }

    @Test
    void jmlRemainderIsJavasRemainder() throws Exception {
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.verify.Abs", "--method", "rem",
                "--output", "target/slice/rem");
        // rem must pass with no counterexample.
        assertTrue(!out.contains("A counterexample exists!"), out);
    }

    @Test
    void wrongEnsuresHasCounterexample() throws Exception {
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.slice.Counter", "--method", "addWrong",
                "--output", "target/slice/addWrong");
        assertTrue(out.contains("A counterexample exists!") && out.contains(COUNTER + 24), out);
    }

    @Test
    void validationUnrollsTheLoopAndKeepsTheUnneededLineAbstracted() throws Exception {
        // Abstraction with the loop unrolled once; its output is not checked, the run only fills
        // target/slice/count for the Validation run below.
        inspectj("--runMode", "Abstraction", "--class", "demo.slice.Counter", "--method", "count", "--unroll", "1",
                "--output", "target/slice/count");
        String out = inspectj("--runMode", "Validation", "--class", "demo.slice.Counter", "--method", "count",
                "--unroll", "1", "--output", "target/slice/count");
        assertTrue(out.contains(COUNTER + "34 Old:1, New:2") && out.contains("The counterexample is NOT valid")
                && out.contains("unnecessaryLabels = 1"), out);
        assertTrue(Files.readString(Path.of("target/slice/count/demo/slice/Counter.java"))
                .contains("calls = pure_35();"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "and", "or", "xor", "not" })
    void bitwiseOperatorsOnIntsAndBooleansAreTranslated(String method) throws Exception {
        // Each of the four methods runs with its own output folder, named after the method.
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.bits.Bits", "--method", method,
                "--output", "target/slice/" + method);
        assertTrue(out.contains("necessaryNum = 2") && !out.contains("A counterexample exists!"), out);
    }

    @Test
    void elementsOfAReferenceArrayFieldAreAllocated() throws Exception {
        // size needs no line and has no counterexample.
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.elems.Node", "--method", "size",
                "--output", "target/slice/size");
        assertTrue(out.contains("necessaryNum = 0") && !out.contains("A counterexample exists!"), out);
        // The same run again, this time with an object scope for demo.elems.Node given as
        // class:number and the same output folder; the result must stay the same.
        out = inspectj("--runMode", "Abstraction", "--class", "demo.elems.Node", "--method", "size",
                "--objectScope", "demo.elems.Node:7", "--output", "target/slice/size");
        assertTrue(out.contains("necessaryNum = 0") && !out.contains("A counterexample exists!"), out);
    }

    @Test
    void validationFindsTheLoopStartBeforeTwoCalls() throws Exception {
        // Validation runs alone here, with no Abstraction run before it in this test.
        String out = inspectj("--runMode", "Validation", "--class", "demo.bound.ConstantBound", "--method", "afterCalls",
                "--output", "target/slice/afterCalls");
        assertTrue(out.contains("The counterexample is NOT valid"), out);
    }

    @Test
    void linesOfANestedClassAreInTheOuterFile() throws Exception {
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.inner.Outer", "--method", "viaInner",
                "--output", "target/slice/viaInner");
        assertTrue(out.contains(new File("examples/src/demo/inner/Outer.java").getAbsolutePath() + "_6"), out);
        assertTrue(Files.readString(Path.of("target/slice/viaInner/demo/inner/Outer.java"))
                .contains("calls = pure_17();"));
    }

    @Test
    void unneededCallInReturnIsReplaced() throws Exception {
        // The console output is not checked; only the rewritten file read below is.
        inspectj("--runMode", "Abstraction", "--class", "demo.retcall.ReturnCall", "--method", "setCalls",
                "--output", "target/slice/setCalls");
        String abstracted = Files.readString(Path.of("target/slice/setCalls/demo/retcall/ReturnCall.java"));
        assertTrue(abstracted.contains("return pure_inc_16();"), abstracted);
    }

    @Test
    void classWhoseClosingBraceIsFollowedByACommentIsAbstracted() throws Exception {
        // demo.brace.Brace ends with "} // Brace"
        inspectj("--runMode", "Abstraction", "--class", "demo.brace.Brace", "--method", "add",
                "--output", "target/slice/brace");
        String abstracted = Files.readString(Path.of("target/slice/brace/demo/brace/Brace.java"));
        // The rewrite must keep the trailing "// Brace" that follows the class's closing brace.
        assertTrue(abstracted.contains("calls = pure_11();") && abstracted.contains("// Brace"), abstracted);
        // ensures true: nothing is needed, the whole body is abstracted
        inspectj("--runMode", "Abstraction", "--class", "demo.brace.Brace", "--method", "touch",
                "--output", "target/slice/braceTouch");
        abstracted = Files.readString(Path.of("target/slice/braceTouch/demo/brace/Brace.java"));
        // With nothing needed, the body of touch becomes a single call of pure_touch_19.
        assertTrue(abstracted.contains("pure_touch_19();") && abstracted.contains("// Brace"), abstracted);
    }

    @Test
    void methodWithoutEnsuresNeedsNoLine() throws Exception {
        String out = inspectj("--runMode", "Abstraction", "--class", "demo.noensures.NoEnsures", "--method", "set",
                "--output", "target/slice/set");
        // With no ensures clause, no line is needed.
        assertTrue(out.contains("necessaryNum = 0"), out);
        out = inspectj("--runMode", "Validation", "--class", "demo.noensures.NoEnsures", "--method", "set",
                "--output", "target/slice/set");
        assertTrue(out.contains("The counterexample is NOT valid"), out);
    }

    @Test
    void abstractedProgramGoesToTheOutputFolder() throws Exception {
        // working directory target/slice/src, whose path holds BASE_PATH=src once more
        Path dir = Path.of("target/slice/src");
        // Creates src/demo/slice so that the copy below has a folder to land in.
        Files.createDirectories(dir.resolve("src/demo/slice"));
        // Deletes any result of an earlier run, so only this run can make the exists check below
        // pass.
        Files.deleteIfExists(dir.resolve("out/demo/slice/Counter.java"));
        Files.copy(Path.of("examples/src/demo/slice/Counter.java"), dir.resolve("src/demo/slice/Counter.java"),
                StandardCopyOption.REPLACE_EXISTING);
        // Copies the module's inspectj.properties with the base path set to src and the class set
        // to Counter; replace changes nothing if a setting is written any other way.
        Files.writeString(dir.resolve("inspectj.properties"), Files.readString(Path.of("inspectj.properties"))
                .replace("BASE_PATH=examples/src", "BASE_PATH=src").replace("CLASS=demo.verify.Abs", "CLASS=demo.slice.Counter"));
        // No --class option is given, so the class comes from the CLASS setting, and the relative
        // folder out must end up inside dir.
        String out = inspectjIn(dir.toFile(), "--runMode", "Abstraction", "--method", "add", "--output", "out");
        assertTrue(Files.exists(dir.resolve("out/demo/slice/Counter.java")), out);
    }
}
