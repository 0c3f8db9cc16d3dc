/*
 * Writes a list of constraints to translation.smt2 in the configured output folder under the
 * working directory. dumpSMT2File wraps the list in a printer, passes each constraint's clause to
 * visit, then calls flush. flush prints whatever sorts, variables and function declarations the
 * maps hold, then each clause in list order.
 */
package edu.kit.iti.asa.inspectj.application.slicing.translate;

import com.microsoft.z3.AST;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.Sort;

import edu.kit.iti.asa.inspectj.application.slicing.smt.Constraint;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TranslatorSMTPrinter {

	// we have to collect all occurred sorts, functions, and expression
	final Map<Integer, Sort> sorts = new HashMap<Integer, Sort>();

	final Map<Integer, Expr> variables = new HashMap<Integer, Expr>();

	final Map<Integer, FuncDecl> functions = new HashMap<Integer, FuncDecl>();

	/**
	 * Kept so that flush can print the clauses in the caller's order after the declaration groups.
	 */
	final List<Constraint> inputConstraints;

	public TranslatorSMTPrinter(List<Constraint> constraints) {
		this.inputConstraints = constraints;
	}
	
	public static void dumpSMT2File(List<Constraint> constraints) {
		TranslatorSMTPrinter printer = new TranslatorSMTPrinter(constraints);

		for (Constraint c : constraints) {
			BoolExpr e = c.getClause();
			printer.visit(e);
		}
		printer.flush();
	}

	private void flush() {
		// The path joins user.dir, the configured output folder and the file name with the
		// platform separator; PrintWriter truncates any existing file there.
		String f = System.getProperty("user.dir")
				+ System.getProperty("file.separator")
				+ InspectJConfigure.getInstance().getOutPut()
				+ System.getProperty("file.separator")
				+ "translation.smt2";

		PrintWriter writer = null;
		try {
			writer = new PrintWriter(f, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (writer == null) {
			// the output file could not be opened
			return;
		}

		// The maps are HashMaps, so entries within a group come out in no fixed order; only the
		// order of the groups (sorts, variables, functions, clauses) is fixed.
		for (Sort s : sorts.values()) {
			writer.println(s.toString());
		}

		for (Expr e : variables.values()) {
			writer.println(e.toString());
		}

		for (FuncDecl fd : functions.values()) {
			writer.println(fd.toString());
		}

		for (Constraint c : this.inputConstraints) {
			writer.println(c.getClause());
		}

		writer.flush();
		writer.close();
	}

	private void visit(AST e) {
	}
}
