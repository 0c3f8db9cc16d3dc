package demo.throwing;

public class Guard {
    int seen;

    /*@ public normal_behavior
      @   ensures \result >= 0;
      @*/
    public static int check(int x) {
        if (x < 0) {
            // Negative x leaves by exception, so every normal return has x >= 0.
            throw new IllegalArgumentException();
        }
        return x;
    }

    /*@ public normal_behavior
      @   ensures seen == x;
      @*/
    public void record(int x) {
        if (x < 0) {
            throw new IllegalArgumentException();
        }
        seen = x;
    }

    /*@ public normal_behavior
      @   ensures \result >= 0;
      @*/
    public static int checked(int x) {
        // check throws for negative x, so a normal return is non-negative.
        int r = check(x);
        return r;
    }
}
