/*
 * Custom Soot statements extend this base so they can carry call-context data: the analyzed
 * method, its receiver, its parameter locals, a returned value, a specification, a
 * string-to-integer state map, head and tail units, and a link to a paired statement. Extra def
 * and use value boxes are kept in two sets. They are appended after the boxes Soot's AbstractStmt
 * reports, so any code that walks getDefBoxes or getUseBoxes also sees them. Subclasses fill the
 * fields in their constructors, and afterwards only the setters shown here change them.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import edu.kit.iti.asa.inspectj.integration.IJSpecification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import soot.Local;
import soot.SootMethod;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.Stmt;
import soot.jimple.internal.AbstractStmt;

public abstract class AbstractInspectJStmt extends AbstractStmt implements Stmt {

    private static final long serialVersionUID = 1L;
    /**
     * Both box collections are sets, so adding the same box object twice leaves one entry. HashSet
     * iteration order is unspecified, so the order of the appended boxes can vary between runs.
     */
    protected Set<ValueBox> defLocalBoxes = new HashSet<ValueBox>();
    protected Unit head;
    protected int inlineNum;
    protected AbstractInspectJStmt mappedStmt;
    protected SootMethod method;
    protected String methodName;
    protected List<Local> parameters;
    protected Local receiver;
    protected Value result;
    protected IJSpecification specs;

    protected Map<String, Integer> state;
    protected Unit tail;

    protected Set<ValueBox> useLocalBoxes = new HashSet<ValueBox>();

    public AbstractInspectJStmt() {

    }

    /**
     * Returns false when the box is already present, true when it was added.
     */
    public boolean addDefLocalBox(ValueBox e) {
        return defLocalBoxes.add(e);
    }

    public boolean addUseLocalBox(ValueBox e) {
        return useLocalBoxes.add(e);
    }

    /**
     * Hands out the live set rather than a copy, so adding to it changes what getDefBoxes reports.
     */
    public Set<ValueBox> geDefLocalBoxes() {
        return defLocalBoxes;
    }

    @Override
    public List getDefBoxes() {
        // Builds a fresh list on every call with the inherited boxes first and the extra def boxes
        // after them, so adding to the returned list does not change this statement.
        List<ValueBox> defBoxes = new ArrayList<ValueBox>();
        defBoxes.addAll(super.getDefBoxes());
        defBoxes.addAll(defLocalBoxes);
        return defBoxes;
    }

    public Unit getHead() {
        return head;
    }

    public int getInlineNum() {
        return inlineNum;
    }

    /**
     * @return the mappedStmt
     */
    public AbstractInspectJStmt getMappedStmt() {
        return mappedStmt;
    }

    /**
     * @param mappedStmt the mappedStmt to set
     */
    public void setMappedStmt(AbstractInspectJStmt mappedStmt) {
        this.mappedStmt = mappedStmt;
    }

    public SootMethod getMethod() {
        return method;
    }

    public String getMethodName() {
        return methodName;
    }

    public List<Local> getParameters() {
        return parameters;
    }

    public void setParameters(List<Local> parameters) {
        this.parameters = parameters;
    }

    public Local getReceiver() {
        return receiver;
    }

    public void setReceiver(Local receiver) {
        this.receiver = receiver;
    }

    public Value getResult() {
        return result;
    }

    public void setResult(Value result) {
        this.result = result;
    }

    /**
     * 
     * @return the association specifications
     */
    public IJSpecification getSpecs() {
        return this.specs;
    }

    public Map<String, Integer> getState() {
        return state;
    }

    public void setState(Map<String, Integer> state) {
        this.state = state;
    }

    public Unit getTail() {
        return tail;
    }

    @Override
    public List getUseBoxes() {
        List<ValueBox> useBoxes = new ArrayList<ValueBox>();
        useBoxes.addAll(super.getUseBoxes());
        useBoxes.addAll(useLocalBoxes);
        return useBoxes;
    }

    public Set<ValueBox> geUseLocalBoxes() {
        return useLocalBoxes;
    }

    /**
     * Method name and inline number are only set together, through this method; neither has a
     * separate setter.
     */
    public void setMethodSuffix(String methodName, int inlineNum) {
        this.methodName = methodName;
        this.inlineNum = inlineNum;
    }

}
