package demo.noensures;

public class NoEnsures {
    int last;

    /*@ public normal_behavior
      @   requires v >= 0;
      @*/
    public void set(int v) {
        // No ensures clause: the contract only requires v >= 0.
        last = v;
    }
}
