/*
 * Rewrites, in place, the DOT file named by GraphGenerator.filename, so GraphGenerator.create must
 * have run first. fillEdge labels each edge with E followed by its endpoint ids, and fillName
 * prefixes each node label with N and the node's id. Each reads the whole file into a string
 * before overwriting it.
 */
package edu.kit.iti.asa.inspectj.visualization;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Iterator;
import java.util.LinkedHashSet;

public class GraphUtil {

	public static void fillEdge() {

		try {

			String filename = GraphGenerator.filename;
			InputStream is = new FileInputStream(filename);
			InputStreamReader ir = new InputStreamReader(is);
			LineNumberReader input = new LineNumberReader(ir);
			String s = "";
			String line;
			String a[];
			LinkedHashSet<String> set = new LinkedHashSet<String>();
			while (((line = input.readLine()) != null)) {
				// Edge lines are those with a quoted source directly joined to a quoted target by
				// ->.
				int index = line.indexOf("\"->\"");
				if (index != -1) {
					a = line.split("\"");
					set.clear();

					for (int i = 0; i < a.length; i++) {
						// Splitting on quotes leaves the ids as all-digit tokens; the linked set
						// drops duplicates but keeps order. Example: "3"->"5"; becomes "3"->"5"
						// [label="E_3_5"]; and a self loop on 3 yields E_3.
						if (a[i].matches("[0-9]+")) {
							set.add(a[i]);
						}
					}

					// Everything from the first semicolon on is replaced by the new label.
					s += line.substring(0, line.indexOf(";"));
					s += " [label=\"E";

					for (Iterator<String> i = set.iterator(); i.hasNext();)
						s += ("_" + i.next());

					s += "\"];\n";
				} else {
					s += line + "\n";
				}

			}
			input.close();

			FileOutputStream os = new FileOutputStream(filename);
			DataOutputStream dos = new DataOutputStream(os);
			// getBytes uses the platform default charset.
			dos.write(s.getBytes());
			dos.flush();
			dos.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static void fillName() {
		String filename = GraphGenerator.filename;
		try {
			InputStream is = new FileInputStream(filename);
			InputStreamReader ir = new InputStreamReader(is);
			LineNumberReader input = new LineNumberReader(ir);
			String s = "";
			String line;
			while (((line = input.readLine()) != null)) {
				int index = line.indexOf("label=\"");
				int num = line.indexOf("\"");

				// Only lines whose label attribute comes after a first quoted token qualify; the
				// text between the first two quotes is the node id.
				if (index != -1 && num != -1 && index > num) {
					String subStr = line.substring(num + 1);
					int lastIdx = subStr.indexOf("\"");
					String numStr = subStr.substring(0, lastIdx);

					// The offset 7 is the length of label=", so the prefix lands inside the label:
					// "3" [label="x = 1"]; becomes "3" [label="N3: x = 1"];.
					String leftStr = line.substring(0, index + 7);
					String rightStr = line.substring(index + 7);
					s += (leftStr + "N" + numStr + ": " + rightStr + "\n");
				} else {
					s += (line + "\n");
				}

			}
			input.close();

			FileOutputStream os = new FileOutputStream(filename);
			DataOutputStream dos = new DataOutputStream(os);
			dos.write(s.getBytes());
			dos.flush();
			dos.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();

		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
