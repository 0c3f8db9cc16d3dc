package demo.purearg;

public class PureArg {
    int f;

    /*@ public normal_behavior
      @   ensures \result == x + 1;
      @*/
    public /*@ pure @*/ int inc(int x) {
        return x + 1;
    }

    /*@ public normal_behavior
      @   ensures \result == x + x;
      @*/
    public /*@ pure @*/ int dbl(int x) {
        return x + x;
    }

    /*@ public normal_behavior
      @   ensures \result == dbl(inc(f));
      @*/
    public int incDbl() {
        // dbl(inc(f)) is (f + 1) + (f + 1), that is f + f + 2; e.g. f = 3 gives 8.
        int r = f + f + 2;
        return r;
    }

    /*@ public normal_behavior
      @   ensures \result == dbl(inc(f));
      @*/
    public int incDblWrong() {
        int r = f + 2;
        return r;
    }
}
