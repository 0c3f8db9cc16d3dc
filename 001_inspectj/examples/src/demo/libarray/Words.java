package demo.libarray;

public class Words {
    /*@ public normal_behavior
      @   requires words.length > 0 && words[0] != null;
      @   ensures \result != null;
      @*/
    public static String first(String[] words) {
        // The precondition guarantees words[0] is non-null, which is what the postcondition
        // requires of the result.
        String w = words[0];
        return w;
    }

    /*@ public normal_behavior
      @   requires words.length > 0;
      @   ensures \result != null;
      @*/
    public static String firstWrong(String[] words) {
        String w = words[0];
        return w;
    }
}
