package demo.overload;

public class Overload {
    /*@ public normal_behavior
      @   ensures \result == x + 1;
      @*/
    public static int next(int x) {
        int r = x + 1;
        return r;
    }

    /*@ public normal_behavior
      @   ensures \result == y + 1;
      @*/
    public static int next(int x, int y) {
        // The two-argument overload ignores x and returns y + 1.
        int r = y + 1;
        return r;
    }

    /*@ public normal_behavior
      @   ensures \result == b + 1;
      @*/
    public static int afterSecond(int a, int b) {
        // Resolves to the two-argument next, so r is b + 1.
        int r = next(a, b);
        return r;
    }

    /*@ public normal_behavior
      @   ensures \result == a + 1;
      @*/
    public static int afterSecondWrong(int a, int b) {
        int r = next(a, b);
        return r;
    }
}
