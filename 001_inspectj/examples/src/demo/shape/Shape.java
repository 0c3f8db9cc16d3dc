package demo.shape;

public abstract class Shape {
    abstract int sides();

    /*@ public normal_behavior
      @   ensures \result == 1;
      @*/
    public int one() {
        // sides is abstract and its result is ignored; one always returns 1.
        int s = sides();
        return 1;
    }

    /*@ public normal_behavior
      @   ensures \result == 2;
      @*/
    public int two() {
        int a = one();
        return a + a;
    }
}
