package demo.pure;

public class Pure {
    int v;

    /*@ public normal_behavior
      @   ensures \result == v;
      @*/
    public /*@ pure @*/ int get() {
        return v;
    }

    /*@ public normal_behavior
      @   requires o != null;
      @   ensures \result == o.get();
      @*/
    public int other(Pure o) {
        // Reads the field directly; get is pure and returns v, so o.v equals o.get().
        int r = o.v;
        return r;
    }

    /*@ public normal_behavior
      @   requires o != null;
      @   ensures \result == o.get();
      @*/
    public int otherWrong(Pure o) {
        int r = v;
        return r;
    }
}
