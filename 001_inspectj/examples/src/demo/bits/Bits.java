package demo.bits;

public class Bits {
    /*@ public normal_behavior
      @   requires x >= 0;
      @   ensures \result >= 0 && \result <= x;
      @*/
    public static int and(int x, int y) {
        // For x >= 0 the AND clears the sign bit, so 0 <= r <= x.
        int r = x & y;
        return r;
    }

    /*@ public normal_behavior
      @   requires x >= 0 && y >= 0;
      @   ensures \result >= x && \result >= y;
      @*/
    public static int or(int x, int y) {
        int r = x | y;
        return r;
    }

    /*@ public normal_behavior
      @   requires x >= 0 && y >= 0;
      @   ensures \result >= 0;
      @*/
    public static int xor(int x, int y) {
        int r = x ^ y;
        return r;
    }

    /*@ public normal_behavior
      @   ensures \result == !b;
      @*/
    public static boolean not(boolean b) {
        // XOR with true negates b.
        boolean c = b ^ true;
        return c;
    }

    /*@ public normal_behavior
      @   requires x == -3;
      @   ensures \result == -1 && x / 2 == -1;
      @*/
    public static int div(int x) {
        // Java division truncates toward zero: -3 / 2 is -1, not -2.
        int q = x / 2;
        return q;
    }

    /*@ public normal_behavior
      @   requires x == -3;
      @   ensures \result == -1 && x % 2 == -1;
      @*/
    public static int rem(int x) {
        // The remainder takes the dividend's sign: -3 % 2 is -1.
        int r = x % 2;
        return r;
    }
}
