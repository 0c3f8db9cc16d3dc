package demo.retcall;

public class ReturnCall {
    int calls;

    int inc(int x) {
        return x + 1;
    }

    /*@ public normal_behavior
      @   requires v >= 0 && v < 3;
      @   ensures calls == v;
      @*/
    public int setCalls(int v) {
        calls = v;
        // The returned value is v + 1; the contract only specifies calls.
        return inc(v);
    }
}
