package demo.call;

public class Twice {
    /*@ public normal_behavior
      @   ensures \result == x + 1;
      @*/
    public static int inc(int x) {
        return x + 1;
    }

    /*@ public normal_behavior
      @   ensures \result == x + 2;
      @*/
    public static int twice(int x) {
        // Two calls of inc, each adding one, give x + 2.
        int y = inc(x);
        int r = inc(y);
        return r;
    }
}
