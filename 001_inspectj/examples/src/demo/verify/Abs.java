package demo.verify;

public class Abs {
    /*@ public normal_behavior
      @   ensures \result >= 0;
      @*/
    public static int abs(int x) {
        int r = x;
        if (x < 0) {
            r = -x;
        }
        return r;
    }

    /*@ public normal_behavior
      @   requires x > -4;
      @   ensures \result >= 0;
      @*/
    public static int absAboveMin(int x) {
        // The precondition x > -4 keeps -x within 0 to 3.
        return x < 0 ? -x : x;
    }

    /*@ public normal_behavior
      @   ensures \result == a % 2;
      @*/
    public static int rem(int a) {
        // % keeps the dividend's sign: -3 % 2 is -1.
        int q = a % 2;
        return q;
    }
}
