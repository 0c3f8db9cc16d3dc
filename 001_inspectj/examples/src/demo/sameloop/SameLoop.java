package demo.sameloop;

public class SameLoop {
    static int steps(int n) {
        int i = 0;
        while (i < n) {
            i = i + 1;
        }
        return i;
    }

    /*@ public normal_behavior
      @   requires n >= 0 && n < 3;
      @   ensures \result == n + n;
      @*/
    public static int both(int n) {
        // steps(n) returns n for n >= 0, so a + b is n + n.
        int a = steps(n);
        int b = steps(n);
        return a + b;
    }
}
