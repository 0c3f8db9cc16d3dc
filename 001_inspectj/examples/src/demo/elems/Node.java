package demo.elems;

public class Node {
    /*@ nullable @*/ Node[] kids;

    /*@ public normal_behavior
      @   requires kids != null && kids[0] != null;
      @   ensures (\exists Node n; n == kids[0]);
      @*/
    public int size() {
        // kids is nullable; the precondition guarantees it is non-null here.
        int s = kids.length;
        return s;
    }
}
