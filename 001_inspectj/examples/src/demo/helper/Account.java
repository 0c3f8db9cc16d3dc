package demo.helper;

public class Account {
    int balance;
    //@ invariant balance >= 0;

    /*@ public normal_behavior
      @   requires x < 0;
      @   ensures balance == x;
      @*/
    public /*@ helper @*/ void close(int x) {
        // As a helper it need not keep balance >= 0; any x < 0 violates it.
        balance = x;
    }
}
