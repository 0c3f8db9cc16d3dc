/*
 * Runs an external z3 executable at a fixed path on an SMT-LIB file with the -smt2 and -st options
 * and copies each line of its standard output to System.out; main applies it to formula.smt2 in
 * the working directory.
 */
package edu.kit.iti.asa.inspectj.solvers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class Z3 {
    
    public static void main(String args[]) {
        File file = new File("formula.smt2");
        Z3.solve(file);
    }
    
    public static void solve(File file) {
        
        Process process;
        try {
            process = Runtime.getRuntime().exec(new String[] { "/home/user/Z3/bin/z3", "-smt2", "-st", file.toString() });
            BufferedReader bri = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = "";
            // Reading ends when the process closes its output; an IOException from starting or
            // reading is printed and not rethrown.
            while((line = bri.readLine()) != null) {
                System.out.println(line);
            }
            bri.close();
        } catch (IOException e) {
            
            e.printStackTrace();
        }
    }
}
