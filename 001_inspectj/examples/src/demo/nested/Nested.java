package demo.nested;

public class Nested {
    int v;

    /*@ public normal_behavior
      @   ensures \result == this;
      @*/
    public /*@ pure @*/ Nested self() {
        return this;
    }

    /*@ public normal_behavior
      @   ensures \result == v;
      @*/
    public /*@ pure @*/ int get() {
        return v;
    }

    /*@ public normal_behavior
      @   ensures \result == this.self().get();
      @*/
    public int value() {
        // Reading v directly matches self().get(): self returns this and get returns v.
        int r = v;
        return r;
    }
}
