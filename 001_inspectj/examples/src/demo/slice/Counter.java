package demo.slice;

public class Counter {
    int calls;
    int total;

    /*@ public normal_behavior
      @   requires v >= 0 && v < 3;
      @   ensures \result == v + 1;
      @*/
    public int add(int v) {
        calls = calls + 1;
        total = total + v;
        // With 0 <= v < 3, r lies between 1 and 3; total is not specified.
        int r = v + 1;
        return r;
    }

    /*@ public normal_behavior
      @   requires v >= 0 && v < 3;
      @   ensures \result == v;
      @*/
    public int addWrong(int v) {
        calls = calls + 1;
        int r = v + 1;
        return r;
    }

    /*@ public normal_behavior
      @   requires n >= 0;
      @   ensures \result == n;
      @*/
    public int count(int n) {
        int i = 0;
        while (i < n) {
            // calls changes on every iteration but does not affect the result i.
            calls = calls + 1;
            i = i + 1;
        }
        return i;
    }
}
