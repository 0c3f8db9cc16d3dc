package demo.field;

public class Field {
    int f;

    /*@ public normal_behavior
      @   ensures f == -1;
      @*/
    public void setMinusOne() {
        // Sets f to exactly the value the postcondition names.
        f = -1;
    }
}
