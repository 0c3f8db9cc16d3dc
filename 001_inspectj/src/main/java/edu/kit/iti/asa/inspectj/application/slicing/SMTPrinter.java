/*
 * Writes either constraints or a Z3 solver's assertions to an SMT-LIB2 file that can be run on its
 * own. SMTVisitor walks each formula to gather the uninterpreted function declarations it uses.
 * These declarations are printed first, then one assert line per formula, then check-sat and
 * get-model. dumpSMT2File takes its formulas from the constraint list given to the constructor,
 * and dumpSolver2File takes them from the solver passed in.
 */
package edu.kit.iti.asa.inspectj.application.slicing;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Expr;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.Quantifier;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Sort;
import com.microsoft.z3.enumerations.Z3_decl_kind;

import edu.kit.iti.asa.inspectj.application.slicing.smt.Constraint;

import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SMTPrinter {
	final Map<Integer, Sort> sorts = new HashMap<>();
	final Map<Integer, Expr> variables = new HashMap<>();
	final Map<Integer, FuncDecl> functions = new HashMap<>();
	final List<Constraint> constraints;
	public SMTPrinter(List<Constraint> constraints) {
		this.constraints = constraints;
	}

	/**
	 * If the file cannot be opened, the stack trace is printed and nothing is written; an existing
	 * file at the path is truncated when it is opened.
	 */
	public void dumpSMT2File(String smtf) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(smtf, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (writer == null)
			return; // no dump; the error is printed above
		SMTVisitor v = new SMTVisitor();
		for (Constraint e : constraints) {
			v.visit(e.getClause());
		}
		List<String> decls = new ArrayList<>();
		for (FuncDecl e : v.functions.values()) {
			decls.add(e.toString());
		}
		// Declarations are ordered by their text here, unlike dumpSolver2File, which prints them
		// in the visitor's Z3 id order.
		Collections.sort(decls);
		for (String s : decls) {
			writer.println(s);
		}
		for (Constraint e : constraints) {
			writer.println(String.format("(assert %s)", e.getClause().toString()));
		}

		writer.println("(check-sat)");
		writer.println("(get-model)");
		writer.flush();
		writer.close();
	}
	public void dumpSolver2File(Solver solver, String filePath) {
		PrintWriter writer = null;
		try {
			writer = new PrintWriter(filePath, "UTF-8");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		if (writer == null)
			return; // no dump; the error is printed above

		SMTVisitor v = new SMTVisitor();
		for (BoolExpr e : solver.getAssertions()) {
			v.visit(e);
		}

		for (FuncDecl e : v.functions.values()) {
			writer.println(e);
		}

		for (BoolExpr e : solver.getAssertions()) {
			writer.println(String.format("(assert %s)", e.toString()));
		}
		writer.println("(check-sat)");
		writer.println("(get-model)");

		writer.flush();
		writer.close();
	}

	// Collects the uninterpreted function declarations used in an expression
	class SMTVisitor {
		Map<Integer, FuncDecl> functions = new TreeMap<>();

		/**
		 * Post-order walk: the arguments of an application are visited before its own declaration
		 * is recorded. For a quantifier only the body is walked, and bound variables are not
		 * applications, so they add nothing. Keying by declaration id makes a symbol that is used
		 * many times appear once.
		 */
		void visit(Expr e) {
			if (e.isApp()) {
				for (Expr child : e.getArgs())
					visit(child);
				if (e.getFuncDecl().getDeclKind().equals(Z3_decl_kind.Z3_OP_UNINTERPRETED)) {
					functions.put(e.getFuncDecl().getId(), e.getFuncDecl());
				}
			} else if (e.isQuantifier()) {
				Quantifier q = (Quantifier) e;
				visit(q.getBody());
			}
		}

	}
}
