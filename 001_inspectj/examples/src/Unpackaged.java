/** A class in the default package: its JML source is found directly under BASE_PATH. */
public class Unpackaged {
    /*@ public normal_behavior
      @   requires x > -4;
      @   ensures \result >= 0;
      @*/
    public static int abs(int x) {
        // With x > -4, negating a negative x gives at most 3.
        return x < 0 ? -x : x;
    }
}
