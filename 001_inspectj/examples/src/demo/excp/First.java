package demo.excp;

public class First {
    /*@ public normal_behavior
      @   ensures true;
      @*/
    public static int first(int[] a) {
        // A null or empty a throws here before anything is returned.
        int v = a[0];
        return v;
    }
}
