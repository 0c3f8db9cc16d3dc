/*
 * Builds an assume statement that summarizes a whole method. The constructor reads the method's
 * active body to collect the receiver local, the value returned at the first tail of its unit
 * graph and the parameter locals, and registers each of them as a used variable. clone and
 * cloneToAnother rebuild this summary from the same method and specification. They then copy the
 * entry flag, tags, mapped statement, parameters, receiver, and use and def values, so the
 * resulting assume or assert carries the same information. Printing emits a tag-based header
 * followed by the used and defined variables.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import edu.kit.iti.asa.inspectj.integration.IJSpecification;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleBaseStmtSwitch;

import java.util.ArrayList;
import java.util.List;

import soot.Local;
import soot.SootMethod;
import soot.UnitPrinter;
import soot.Value;
import soot.ValueBox;
import soot.jimple.IntConstant;
import soot.jimple.Jimple;
import soot.jimple.NullConstant;
import soot.jimple.internal.JReturnStmt;
import soot.tagkit.LineNumberTag;
import soot.tagkit.StringConstantValueTag;
import soot.toolkits.graph.BriefUnitGraph;
import soot.util.Switch;

public class AssumeStmt extends AbstractInspectJStmt {

	private static final long serialVersionUID = 1L;

	/** if this assume statement belongs to the entry method */
	private boolean entryMethod = false;

	public AssumeStmt(SootMethod method, IJSpecification specs) {
		this.specs = specs;
		this.method = method;
		// Static methods have no this-local, so the receiver stays null and is left out of the
		// used variables.
		if (!method.isStatic()) {
			this.receiver = method.retrieveActiveBody().getThisLocal();
		}

		// Only the first tail of the unit graph is examined, and the result is set only when that
		// tail is a return with an operand. A void method, or one whose first tail is a throw or a
		// return-void, leaves the result null.
		if (new BriefUnitGraph(method.retrieveActiveBody()).getTails().get(0) instanceof JReturnStmt) {
			this.result = ((JReturnStmt) new BriefUnitGraph(method.retrieveActiveBody()).getTails().get(0)).getOp();
		}
		parameters = new ArrayList<Local>();
		// Parameter locals are collected in declaration order, starting at index 0.
		for (int i = 0; i < method.getParameterCount(); i++) {
			parameters.add(method.retrieveActiveBody().getParameterLocal(i));
		}
		if (receiver != null) {
			useLocalBoxes.add(Jimple.v().newVariableBox(receiver));
		}
		// Null and int constants are not added as used variables; any other returned value, such
		// as a local, is wrapped in a variable box.
		if (result != null && !(result instanceof NullConstant) && !(result instanceof IntConstant)) {
			useLocalBoxes.add(Jimple.v().newVariableBox(result));
		}
		if (parameters != null) {
			for (Value v : parameters) {
				useLocalBoxes.add(Jimple.v().newVariableBox(v));
			}
		}
	}

	@Override
	public void apply(Switch sw) {
		((JimpleBaseStmtSwitch) sw).caseAssumeStmt(this);
	}

	@Override
	public boolean branches() {
		return false;
	}

	@Override
	public Object clone() {
		// The constructor recomputes receiver, result and parameters from the method, and the
		// setters below then overwrite them. parameters is assigned by reference, so the original
		// and the copy share one list.
		AssumeStmt as = new AssumeStmt(method, specs);
		as.setEntryMethod(this.isEntryMethod());
		as.addAllTagsOf(this);
		as.setMappedStmt(this.mappedStmt);
		as.setParameters(this.parameters);
		as.setReceiver(this.receiver);
		// Each use and def value is passed through Jimple.cloneIfNecessary and wrapped in a new
		// variable box before being added to the copy's lists.
		for (Object o : this.getUseBoxes()) {
			as.getUseBoxes().add(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(((ValueBox) o).getValue())));
		}
		for (Object o : this.getDefBoxes()) {
			as.getDefBoxes().add(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(((ValueBox) o).getValue())));
		}
		return as;
	}

	/**
	 * since {@link AssertStmt} is very similar to {@link AssumeStmt}, it is possible to use the same information to
	 * generate a {@link AssertStmt} from this statement
	 */
	public AssertStmt cloneToAnother() {
		AssertStmt as = new AssertStmt(method, specs);
		as.setEntryMethod(this.isEntryMethod());
		as.addAllTagsOf(this);
		as.setMappedStmt(this.mappedStmt);
		as.setParameters(this.parameters);
		as.setReceiver(this.receiver);
		for (Object o : this.getUseBoxes()) {
			as.getUseBoxes().add(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(((ValueBox) o).getValue())));
		}
		for (Object o : this.getDefBoxes()) {
			as.getDefBoxes().add(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(((ValueBox) o).getValue())));
		}
		return as;
	}

	/**
	 * Control never moves elsewhere and always continues with the next unit, which matches
	 * branches returning false.
	 */
	public boolean fallsThrough() {
		return true;
	}

	@Override
	public List<Local> getParameters() {
		return parameters;
	}

	@Override
	public void setParameters(List<Local> parameters) {
		this.parameters = parameters;
	}

	@Override
	public Local getReceiver() {
		return receiver;
	}

	@Override
	public void setReceiver(Local value) {
		this.receiver = value;
	}

	@Override
	public Value getResult() {
		return result;
	}

	@Override
	public void setResult(Value result) {
		this.result = result;
	}

	public boolean isEntryMethod() {
		return entryMethod;
	}

	public void setEntryMethod(boolean entryMethod) {
		this.entryMethod = entryMethod;
	}

	public void toString(UnitPrinter up) {
		// 1. Add StringConstantValueTag information
		if (this.hasTag("StringConstantValueTag")) {
			StringConstantValueTag tag = (StringConstantValueTag) this.getTag("StringConstantValueTag");
			up.literal(String.format("N%s :", tag.getStringValue()));
		}

		// 2. Add PositionTag or LineNumberTag information
		if (this.hasTag("PositionTag")) {
			PositionTag tag = (PositionTag) this.getTag("PositionTag");
			String file = tag.getFilePath();
			String method = tag.getMethod();
			long line = tag.getLineNumber();
			up.literal(String.format(" [%s %s %d] \n", file, method, line));
		} else if (this.hasTag("LineNumberTag")) {
			LineNumberTag tag = (LineNumberTag) this.getTag("LineNumberTag");
			up.literal(String.format(" [%d] \n", tag.getLineNumber()));
		} else {
			up.literal(" [# # #] \n");
		}
		up.literal("assume: \n");
		up.literal("used variables: ");
		for (ValueBox vb : useLocalBoxes) {
			up.literal(String.format("%s%s", System.getProperty("line.separator"), vb.getValue().toString()));
		}

		up.literal("\n");
		up.literal("\ndefined variables: ");
		for (ValueBox vb : defLocalBoxes) {
			up.literal(String.format("%s%s", System.getProperty("line.separator"), vb.getValue().toString()));
		}
	}
}
