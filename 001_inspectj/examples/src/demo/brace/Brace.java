package demo.brace;

public class Brace {
    int calls;

    /*@ public normal_behavior
      @   requires v >= 0 && v < 3;
      @   ensures \result == v + 1;
      @*/
    public int add(int v) {
        calls = calls + 1;
        // With 0 <= v < 3, r lies between 1 and 3.
        int r = v + 1;
        return r;
    }

    /*@ public normal_behavior
      @   ensures true;
      @*/
    public void touch() {
        calls = calls + 1;
    }
} // Brace
