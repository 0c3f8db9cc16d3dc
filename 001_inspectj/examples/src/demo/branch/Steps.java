/*
 * split counts its loop steps by parity of the index, adding even steps to e and odd steps to o.
 */
package demo.branch;

public class Steps {
    /*@ public normal_behavior
      @   requires n >= 0 && n < 3;
      @   ensures \result == n;
      @*/
    public static int split(int n) {
        int i = 0;
        int e = 0;
        int o = 0;
        while (i < n) {
            if (i % 2 == 0) {
                e = e + 1;
            } else {
                o = o + 1;
            }
            i = i + 1;
        }
        // For n = 2: i = 0 adds to e, i = 1 to o, so this returns 2.
        return e + o;
    }
}
