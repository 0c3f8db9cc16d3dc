/*
 * Models one control-flow edge between two Soot units and carries the SMT expressions attached to
 * it: assertions, frame conditions and the names under which each group is asserted. Its name and
 * its ordering both come from the StringConstantValueTag values on the two endpoint units, and
 * InspectJGraph registers edges under that name. The remaining fields hold priorities and visit or
 * check flags that other code sets and reads.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.unroll.StaticLoopUnrollerTransformer;

import java.util.LinkedList;
import java.util.List;

import org.smtlib.IExpr;

import soot.Unit;
import soot.jimple.internal.JIfStmt;
import soot.tagkit.StringConstantValueTag;

public class InspectJGraphEdge implements Comparable<InspectJGraphEdge> {
	/**
	 * getAssertions returns this list itself, so callers read and append to the live list.
	 */
	private final List<IExpr> assertions = new LinkedList<IExpr>();
	private final List<IExpr> frameConditions = new LinkedList<IExpr>();
	private boolean checked;
	private String controlFlowAssertName;
	private String dataflowAssertName;
	private String frameConditionAssertName;

	private int priority;
	private int prioritySum;
	private final Unit source;
	private final Unit target;
	
	private boolean removable;

	public void setRelated(boolean b) {
	}

	public void setRemovable(boolean removable) {
		this.removable = removable;
	}

	public boolean isRemovable() {
		return removable;
	}

	public void setUnrelated(boolean b) {
		
	}

	public void setVisited(boolean visited) {
		this.visited = visited;
	}

	public boolean isVisited() {
		return visited;
	}

	private boolean visited;
	private boolean visited4InitilizeEdgePriority;

	public boolean isVisited4InitilizeEdgePriority() {
		return visited4InitilizeEdgePriority;
	}

	public void setVisited4InitilizeEdgePriority(boolean b) {
		this.visited4InitilizeEdgePriority = b;
	}

	public InspectJGraphEdge(Unit source, Unit target) {
		this.source = source;
		this.target = target;
	}

	public void addAssertion(IExpr assertion) {
		assertions.add(assertion);
	}

	/**
	 * Only the other edge's assertions are copied; its frame conditions are left out.
	 */
	public void addAssertionsFrom(InspectJGraphEdge other) {
		assertions.addAll(other.getAssertions());

	}

	public void addFrameCondition(IExpr assertion) {
		frameConditions.add(assertion);
	}

	/**
	 * Edges are ordered by name only, so two distinct edges between the same tagged units compare
	 * as equal.
	 */
	@Override
	public int compareTo(InspectJGraphEdge another) {
		return getEdgeName().compareTo(another.getEdgeName());
	}

	public List<IExpr> getAssertions() {
		return assertions;
	}

	public String getControlFlwoAssertName() {
		return controlFlowAssertName;
	}

	public String getDataFlowAssertName() {
		return dataflowAssertName;
	}

	public void setDataFlowAssertName(String name) {
		dataflowAssertName = name;
	}

	/**
	 * Both units must carry a StringConstantValueTag; if one is missing, getTag yields null and
	 * the call on it throws. A source tagged 3 and a target tagged 7 give E_3_7. The name is
	 * rebuilt on every call, so it follows any change to the tags.
	 */
	public String getEdgeName() {
		StringConstantValueTag unittag = (StringConstantValueTag) source
				.getTag("StringConstantValueTag");
		StringConstantValueTag succtag = (StringConstantValueTag) target
				.getTag("StringConstantValueTag");
		String result = String.format("E_%s_%s", unittag.getStringValue(),
				succtag.getStringValue());
		return result;
	}

	public String getFrameConditionAssertName() {
		return frameConditionAssertName;
	}

	public void setFrameConditionAssertName(String name) {
		frameConditionAssertName = name;
	}

	public List<IExpr> getFrameConditions() {
		return frameConditions;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int selfPriority) {
		this.priority = selfPriority;
	}

	public int getPrioritySum() {
		return prioritySum;
	}

	public void setPrioritySum(int i) {
		prioritySum = i;
	}

	public Unit getSource() {
		return source;
	}

	public Unit getTarget() {
		return target;
	}

	/**
	 * Any edge whose source is an if statement counts as a branch, whichever successor it leads
	 * to.
	 */
	public boolean isBranch() {
		return (source instanceof JIfStmt);

	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean b) {
		checked = b;
	}

	/**
	 * Reads the unroller's static head-to-body map at call time, so the result depends on what
	 * that map holds at that moment. Only the source unit is checked, so an edge from outside a
	 * loop into its body gives false.
	 */
	public boolean isInLoop() {
		for (Unit u : StaticLoopUnrollerTransformer.headToLoopBody.keySet()) {
			List<Unit> list = StaticLoopUnrollerTransformer.headToLoopBody
					.get(u);
			if ((list.contains(source)))
				return true;
		}
		return false;
	}

	public void setControlFlowAssertName(String name) {
		controlFlowAssertName = name;
	}

}
