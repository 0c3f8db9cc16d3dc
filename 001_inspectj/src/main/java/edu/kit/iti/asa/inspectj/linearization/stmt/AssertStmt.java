/*
 * Stands for a whole method as a single statement. The constructor gathers the method's receiver,
 * its parameter locals and the value returned at its first tail, and turns them into use boxes so
 * that def-use analyses treat them as read here. The statement never branches and falls through.
 * cloneToAnother builds an AssumeStmt for the same method with the same tags, receiver, parameters
 * and mapped statement. The UnitPrinter form lists the used and defined values under "assert:".
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import edu.kit.iti.asa.inspectj.integration.IJSpecification;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimpleBaseStmtSwitch;

import java.util.ArrayList;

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

public class AssertStmt extends AbstractInspectJStmt {

    private static final long serialVersionUID = 1L;
    /**
     * Defaults to false; only setEntryMethod changes it, and both copy methods carry it over.
     */
    private boolean entryMethod = false;

    /**
     * creates an assert statement for a given method
     */
    public AssertStmt(SootMethod method, IJSpecification specs) {
        this.method = method;
        this.specs = specs;
        // Static methods have no this local, so the receiver stays null and no box is added for
        // it.
        if (!method.isStatic()) {
            receiver = method.retrieveActiveBody().getThisLocal();
        }

        // Only the first tail of the unit graph is checked. When it is a JReturnStmt its operand
        // becomes the result; a first tail that is a throw or a void return leaves the result
        // null.
        if (new BriefUnitGraph(method.retrieveActiveBody()).getTails().get(0) instanceof JReturnStmt) {
            result = ((JReturnStmt) new BriefUnitGraph(method.retrieveActiveBody()).getTails().get(0)).getOp();
        }

        parameters = new ArrayList<>();
        // Collects the parameter locals in declaration order; a method without parameters yields
        // an empty list.
        for (int i = 0; i < method.getParameterCount(); i++) {
            parameters.add(method.retrieveActiveBody().getParameterLocal(i));
        }
        if (receiver != null) {
            useLocalBoxes.add(Jimple.v().newVariableBox(receiver));
        }
        // Null and integer constants get no box; other results, such as locals or other constants,
        // are added as uses.
        if ((result != null) && !(result instanceof NullConstant) && !(result instanceof IntConstant)) {
            useLocalBoxes.add(Jimple.v().newVariableBox(result));
        }
        // The list was just created, so this check always passes here.
        if (parameters != null) {
            for (Value v : parameters) {
                useLocalBoxes.add(Jimple.v().newVariableBox(v));
            }
        }
    }

    @Override
    public void apply(Switch sw) {
        JimpleBaseStmtSwitch stmtSwitch = (JimpleBaseStmtSwitch) sw;
        stmtSwitch.caseAssertStmt(this);
    }

    /**
     * required for implementation of interface
     */
    @Override
    public boolean branches() {
        return false;
    }

    @Override
    public Object clone() {
        // The new statement recomputes receiver, result, parameters and boxes from the method
        // body, then takes the entry flag, tags and mapped statement from this one. It also takes
        // this statement's receiver and the same parameter list object.
        AssertStmt as = new AssertStmt(method, specs);
        as.setEntryMethod(this.isEntryMethod());
        as.addAllTagsOf(this);
        as.setMappedStmt(mappedStmt);
        as.setParameters(parameters);
        as.setReceiver(receiver);
        // Each value is run through Jimple.cloneIfNecessary and wrapped in a new variable box; the
        // source list includes both inherited and extra boxes.
        for (Object o : this.getUseBoxes()) {
            as.getUseBoxes().add(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(((ValueBox) o).getValue())));
        }
        for (Object o : this.getDefBoxes()) {
            as.getDefBoxes().add(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(((ValueBox) o).getValue())));
        }
        return as;
    }

    /**
     * Follows the same steps as clone but yields an AssumeStmt for the same method and
     * specification.
     */
    public AssumeStmt cloneToAnother() {
        AssumeStmt as = new AssumeStmt(method, specs);
        as.setEntryMethod(this.isEntryMethod());
        as.addAllTagsOf(this);
        as.setMappedStmt(mappedStmt);
        as.setParameters(parameters);
        as.setReceiver(receiver);
        for (Object o : this.getUseBoxes()) {
            as.getUseBoxes().add(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(((ValueBox) o).getValue())));
        }
        for (Object o : this.getDefBoxes()) {
            as.getDefBoxes().add(Jimple.v().newVariableBox(Jimple.cloneIfNecessary(((ValueBox) o).getValue())));
        }
        return as;
    }

    /**
     * required for implementation of interface
     */
    public boolean fallsThrough() {
        // Together with branches returning false, this makes control always continue to the next
        // unit.
        return true;
    }

    /**
     * 
     * @return a boolean value indicating whether this is the starting point for analysis
     */
    public boolean isEntryMethod() {
        return entryMethod;
    }

    /**
     * @param entryMethod a boolean value indicating whether this is the starting point for analysis
     */
    public void setEntryMethod(boolean entryMethod) {
        this.entryMethod = entryMethod;
    }

    @Override
    public void toString(UnitPrinter up) {
        if (hasTag("StringConstantValueTag")) {
            StringConstantValueTag tag = (StringConstantValueTag) getTag("StringConstantValueTag");
            up.literal(String.format("N%s :", tag.getStringValue()));
        }
        if (hasTag("PositionTag")) {
            PositionTag tag = (PositionTag) getTag("PositionTag");
            String file = tag.getFilePath();
            String method = tag.getMethod();
            long line = tag.getLineNumber();
            up.literal(String.format(" [%s %s %d] \n", file, method, line));
        } else if (hasTag("LineNumberTag")) {
            LineNumberTag tag = (LineNumberTag) getTag("LineNumberTag");
            up.literal(String.format(" [%d] \n", tag.getLineNumber()));
        } else {
            up.literal(" [# # #] \n");
        }
        // After the header this prints "assert:", then each used value on its own line using the
        // platform line separator, a blank line, and then each defined value the same way.
        up.literal("assert: \n");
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
