package demo.ret;

public class Calls {
    /*@ public normal_behavior
      @   ensures \result >= a && \result >= b;
      @*/
    public static int max2(int a, int b) {
        // Returns the larger value; on a tie, b is returned.
        if (a > b) {
            return a;
        }
        return b;
    }

    /*@ public normal_behavior
      @   ensures \result > b;
      @*/
    public static int max2Wrong(int a, int b) {
        if (a > b) {
            return a;
        }
        return b;
    }
}
