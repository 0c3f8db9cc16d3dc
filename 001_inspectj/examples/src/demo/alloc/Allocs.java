package demo.alloc;

public class Allocs {
    /*@ public normal_behavior
      @   requires n >= 0;
      @   ensures \result == n;
      @*/
    public static int make(int n) {
        int i = 0;
        while (i < n) {
            // The array is never read; the result only counts iterations.
            int[] a = new int[1];
            i = i + 1;
        }
        return i;
    }
}
