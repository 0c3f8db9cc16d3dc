package demo.loop;

public class Count {
    /*@ public normal_behavior
      @   requires n >= 0;
      @   ensures \result == n;
      @*/
    public static int count(int n) {
        int i = 0;
        // Runs n times from zero; n >= 0 makes i end at n.
        while (i < n) {
            i = i + 1;
        }
        return i;
    }
}
