package edu.kit.iti.asa.inspectj;

import static edu.kit.iti.asa.inspectj.InspectJTest.inspectj;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The loops of demo.loop.Count (line 10, requires n >= 0), demo.branch.Steps (an if/else in the body) and
 * demo.sameloop.SameLoop (one loop inlined twice) through InspectJ's start, at bit width 3.
 */
class InspectJUnrollingTest {

    @Test
    void boundOfCountIsThree() throws Exception {
        String out = inspectj("--runMode", "Unrolling", "--class", "demo.loop.Count", "--method", "count");
        // requires n >= 0 at bit width 3 allows n up to 3, hence a bound of 3.
        assertTrue(out.contains("failedProperty: loop_") && out.contains("Count.java_10 is 3"), out);
    }

    @Test
    void loopWithIfElseGetsItsBound() throws Exception {
        // demo.branch.Steps: if/else in the loop body of line 12, requires n < 3
        String out = inspectj("--runMode", "Unrolling", "--class", "demo.branch.Steps", "--method", "split");
        // requires n < 3 allows n up to 2, hence a bound of 2.
        assertTrue(out.contains("Steps.java_12 is 2"), out);
    }

    @Test
    void unrollsSettingIsTheLoopsFirstBound() throws Exception {
        // inspectj.properties: UNROLLS=demo.loop.Count:10:2, so --unroll 1 is not the loop's bound
        String out = inspectj("--runMode", "Validation", "--class", "demo.loop.Count", "--method", "count", "--unroll", "1");
        // UNROLLS gives 2 for this loop, which overrides --unroll 1; the next bound is 4.
        assertTrue(out.contains("Count.java_10 Old:2, New:4"), out);
        assertFalse(out.contains("Old:1"), out);
    }

    @Test
    void loopInlinedTwiceIsUnrolledInBothPlaces() throws Exception {
        // demo.sameloop.SameLoop: both calls of steps inline its loop of line 6, requires n < 3
        String out = inspectj("--runMode", "Unrolling", "--class", "demo.sameloop.SameLoop", "--method", "both");
        // Both inlined copies get the bound 2, since n < 3.
        assertTrue(out.contains("SameLoop.java_6 is 2"), out);
    }

    @Test
    void allocationInEveryUnrolledIterationStaysInScope() throws Exception {
        // demo.alloc.Allocs: one new int[1] per iteration, at most 2 arrays (scope 2), n up to 7 (bit width 4)
        String out = inspectj("--runMode", "Unrolling", "--class", "demo.alloc.Allocs", "--method", "make",
                "--defaultObjectScope", "2", "--bitwidth", "4");
        assertTrue(out.contains("Allocs.java_10 is 3"), out);
    }
}
