/*
 * Three methods that each count a local from 0 in a while loop with a constant bound, some after
 * writing field s or calling the empty static method nothing, and return the counter checked by a
 * JML postcondition.
 */
package demo.bound;

public class ConstantBound {
    int s;

    static void nothing() {
    }

    /*@ public normal_behavior
      @   ensures \result == 2;
      @*/
    public int upTo() {
        int i = 0;
        s = 2;
        nothing();
        while (i < 3) {
            i = i + 1;
        }
        return i;
    }

    /*@ public normal_behavior
      @   ensures \result == 2;
      @*/
    public int upToIncl() {
        int i = 0;
        s = 0;
        while (i <= 2) {
            i = i + 1;
        }
        return i;
    }

    /*@ public normal_behavior
      @   ensures \result == 3;
      @*/
    public int afterCalls() {
        int i = 0;
        nothing();
        nothing();
        // i takes 0, 1, 2, 3 and the loop exits at 3, the value the postcondition states.
        while (i < 3) {
            i = i + 1;
        }
        return i;
    }
}
