/*
 * Raises a negative n to zero, then counts it down to zero.
 */
package demo.loopentry;

public class Clamp {
    /*@ public normal_behavior
      @   ensures \result == 0;
      @*/
    public static int clamp(int n) {
        int s = n;
        // This makes the invariant s >= 0 hold on loop entry.
        if (s < 0) {
            s = 0;
        }
        //@ maintaining s >= 0;
        while (s > 0) {
            s = s - 1;
        }
        return s;
    }
}
