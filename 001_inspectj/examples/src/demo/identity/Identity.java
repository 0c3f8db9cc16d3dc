package demo.identity;

public class Identity {
    /*@ public normal_behavior
      @   ensures \result == y;
      @*/
    public static int id(int y) {
        return y;
    }

    /*@ public normal_behavior
      @   ensures \result == x;
      @*/
    public static int same(int x) {
        // x passes straight through id, so r equals x.
        int r = id(x);
        return r;
    }
}
