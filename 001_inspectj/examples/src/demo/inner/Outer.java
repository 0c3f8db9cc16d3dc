package demo.inner;

public class Outer {
    static class Inner {
        static int inc(int x) {
            return x + 1;
        }
    }

    int calls;

    /*@ public normal_behavior
      @   requires v >= 0 && v < 3;
      @   ensures \result == v + 1;
      @*/
    public int viaInner(int v) {
        calls = calls + 1;
        // Inner.inc adds one; calls is not named in the postcondition.
        return Inner.inc(v);
    }
}
