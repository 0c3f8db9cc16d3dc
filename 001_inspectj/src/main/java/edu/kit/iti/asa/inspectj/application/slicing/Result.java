/*
 * Holds the outcome of a Z3 check: three flags for satisfiable, unsatisfiable and unknown, plus
 * the model, unsat core and reason text that go with them, all read and replaced through plain
 * getters and setters.
 */
package edu.kit.iti.asa.inspectj.application.slicing;

import com.microsoft.z3.Expr;
import com.microsoft.z3.Model;

public class Result {
	/**
	 * The three flags are independent fields, and nothing in this class keeps exactly one of them
	 * true.
	 */
	boolean satisfiable;
	boolean unsatisfiable;
	boolean unknown;

	Model model;
	Expr[] unsatcore;
	String reasonUnknown;

	public Result(boolean satisfiable, boolean unsatisfiable, boolean unknown, Model model, Expr[] unsatcore, String reasonUnknown) {
		this.satisfiable = satisfiable;
		this.unsatisfiable = unsatisfiable;
		this.unknown = unknown;
		this.model = model;
		this.unsatcore = unsatcore;
		this.reasonUnknown = reasonUnknown;
	}

	public boolean isSatisfiable() {
		return satisfiable;
	}

	public void setSatisfiable(boolean satisfiable) {
		this.satisfiable = satisfiable;
	}

	public boolean isUnsatisfiable() {
		return unsatisfiable;
	}

	public void setUnsatisfiable(boolean unsatisfiable) {
		this.unsatisfiable = unsatisfiable;
	}

	public boolean isUnknown() {
		return unknown;
	}

	public void setUnknown(boolean unknown) {
		this.unknown = unknown;
	}

	public Model getModel() {
		return model;
	}

	public void setModel(Model model) {
		this.model = model;
	}

	public Expr[] getUnsatcore() {
		return unsatcore;
	}

	public void setUnsatcore(Expr[] unsatcore) {
		this.unsatcore = unsatcore;
	}

	public String getReasonUnknown() {
		return reasonUnknown;
	}

	public void setReasonUnknown(String reasonUnknown) {
		this.reasonUnknown = reasonUnknown;
	}

}
