package edu.kit.iti.asa.inspectj.linearization;

import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.integration.MethodContracts;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssertStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.AssumeStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.MethodAssignableStmt;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.multijava.mjc.JArrayAccessExpression;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JExpression;

import soot.ArrayType;
import soot.Body;
import soot.Local;
import soot.PatchingChain;
import soot.RefType;
import soot.Scene;
import soot.SootMethod;
import soot.Trap;
import soot.Type;
import soot.Unit;
import soot.UnitBox;
import soot.Value;
import soot.ValueBox;
import soot.jimple.AssignStmt;
import soot.jimple.IdentityStmt;
import soot.jimple.InstanceInvokeExpr;
import soot.jimple.InvokeExpr;
import soot.jimple.Jimple;
import soot.jimple.ParameterRef;
import soot.jimple.ReturnStmt;
import soot.jimple.ReturnVoidStmt;
import soot.jimple.Stmt;
import soot.jimple.ThisRef;

/**
 * Inlines call sites: the body of the callee, or its contract, replaces the
 * call. The locals of the callee are renamed per site ("%s_%s%d": name,
 * callee name, number of the site) and the inlined InspectJ statements get
 * the same method suffix, which UpdateSpecStmtLocalTransformer uses to name
 * the locals of their specifications.
 */
public class SiteInliner {

	/** number of the last inlined site */
	private static int inlineNum = 0;

	/**
	 * Inlines the body of inlinee at the call site toInline of container.
	 * Calls of Java library methods (no body) are left as they are.
	 * 
	 * @return the inserted units
	 */
	public static List<Unit> inlineSite(SootMethod inlinee, Stmt toInline, SootMethod container, Map options) {
		// There is no body to inline, so the call stays and no units are returned.
		if (inlinee.isJavaLibraryMethod())
			return new ArrayList<Unit>();
		// One static counter, shared with inlineContractSite, gives each site its own suffix.
		int num = ++inlineNum;
		Body inlineeBody = inlinee.retrieveActiveBody();
		Body containerBody = container.retrieveActiveBody();
		PatchingChain<Unit> containerUnits = containerBody.getUnits();
		InvokeExpr ie = toInline.getInvokeExpr();
		Map<Local, Local> locals = cloneLocals(inlinee, containerBody, num);

		// clone the units with the new locals
		Map<Unit, Unit> oldToNew = new HashMap<Unit, Unit>();
		List<Unit> clones = new ArrayList<Unit>();
		for (Unit u : inlineeBody.getUnits()) {
			Unit clone = (Unit) u.clone();
			// Tags are copied only when the clone came without any.
			if (clone.getTags().isEmpty())
				clone.addAllTagsOf(u);
			mapLocals(clone, locals, inlinee.getName(), num);
			oldToNew.put(u, clone);
			clones.add(clone);
		}
		// Second pass: branches can point forward, so every clone must exist before jumps are
		// redirected to it.
		for (Unit clone : clones) {
			for (UnitBox box : clone.getUnitBoxes()) {
				// Targets outside the inlinee body are left unchanged.
				if (oldToNew.containsKey(box.getUnit()))
					box.setUnit(oldToNew.get(box.getUnit()));
			}
		}
		for (Trap trap : inlineeBody.getTraps()) {
			Trap clone = (Trap) trap.clone();
			// Trap bounds and handlers move from the inlinee units to their clones.
			clone.setBeginUnit(oldToNew.get(trap.getBeginUnit()));
			clone.setEndUnit(oldToNew.get(trap.getEndUnit()));
			clone.setHandlerUnit(oldToNew.get(trap.getHandlerUnit()));
			containerBody.getTraps().add(clone);
		}

		// Taken before the insertion, so this is the unit that followed the call; inlined returns
		// jump there.
		Unit exitPoint = containerUnits.getSuccOf(toInline);
		containerUnits.insertAfter(clones, toInline);

		// receiver and parameters from the call, returns to the call's successor
		List<Unit> result = new ArrayList<Unit>();
		for (Unit clone : clones) {
			List<Unit> replacement = new ArrayList<Unit>();
			// Identity statements would read the callee's own this and parameters, so they become
			// assignments from the call's receiver and arguments.
			if (clone instanceof IdentityStmt && ((IdentityStmt) clone).getRightOp() instanceof ThisRef) {
				replacement.add(Jimple.v().newAssignStmt(((IdentityStmt) clone).getLeftOp(),
						((InstanceInvokeExpr) ie).getBase()));
			} else if (clone instanceof IdentityStmt && ((IdentityStmt) clone).getRightOp() instanceof ParameterRef) {
				replacement.add(Jimple.v().newAssignStmt(((IdentityStmt) clone).getLeftOp(),
						ie.getArg(((ParameterRef) ((IdentityStmt) clone).getRightOp()).getIndex())));
			} else if (clone instanceof ReturnStmt || clone instanceof ReturnVoidStmt) {
				// A return value is copied only when the call's result was assigned; for a plain
				// call it is dropped.
				if (clone instanceof ReturnStmt && toInline instanceof AssignStmt)
					replacement.add(Jimple.v().newAssignStmt(((AssignStmt) toInline).getLeftOp(),
							((ReturnStmt) clone).getOp()));
				// The last clone falls through to exitPoint on its own and needs no goto.
				if (clone != clones.get(clones.size() - 1))
					replacement.add(Jimple.v().newGotoStmt(exitPoint));
				// The replacement is never left empty: jumps aimed at the removed return need a
				// unit to land on.
				if (replacement.isEmpty())
					replacement.add(Jimple.v().newNopStmt());
			} else {
				result.add(clone);
				continue;
			}
			// Replacements inherit the clone's tags, so code coordinates survive the rewrite.
			for (Unit u : replacement)
				u.addAllTagsOf(clone);
			// Inserting before the clone redirects jumps aimed at it to the first replacement
			// unit.
			containerUnits.insertBefore(replacement, clone);
			containerUnits.remove(clone);
			result.addAll(replacement);
		}
		// Removing the call redirects jumps aimed at it to its successor, the first inlined unit.
		containerUnits.remove(toInline);
		return result;
	}

	/**
	 * Inlines the body of inlinee at the call site toInline of container and
	 * records the chain of call sites (files and lines) in the code
	 * coordinates of the inserted units.
	 * 
	 * @return the inserted units
	 */
	public static List<Unit> inlineSite(SootMethod inlinee, Stmt toInline, SootMethod container,
			Stack<String> parentFiles, Stack<Integer> parentLines) {
		// Passes null options, which the four-argument inlineSite does not read.
		List<Unit> units = inlineSite(inlinee, toInline, container, null);
		for (Unit u : units) {
			CodeCoordinateTag tag = (CodeCoordinateTag) u.getTag("CodeCoordinateTag");
			if (tag != null) {
				// The stacks are copied, so the caller's later pushes and pops leave these
				// coordinates unchanged. Units without a CodeCoordinateTag get no chain.
				tag.getCodeCoordinate().setParentFiles(new ArrayList<String>(parentFiles));
				tag.getCodeCoordinate().setParentLines(new ArrayList<Integer>(parentLines));
			}
		}
		return units;
	}

	/**
	 * Replaces the call site toInline of container by the contract of
	 * inlinee: receiver and parameters are assigned, the precondition is
	 * asserted, the assignables and the result are havocked and the
	 * postcondition is assumed.
	 * 
	 * @return the inserted units
	 */
	public static List<Unit> inlineContractSite(SootMethod inlinee, Stmt toInline, SootMethod container, Map options) {
		// Shares the counter with body inlining, so contract sites and inlined sites get distinct
		// suffixes.
		int num = ++inlineNum;
		Body inlineeBody = inlinee.retrieveActiveBody();
		Body containerBody = container.retrieveActiveBody();
		InvokeExpr ie = toInline.getInvokeExpr();
		Map<Local, Local> locals = cloneLocals(inlinee, containerBody, num);

		List<Unit> result = new ArrayList<Unit>();
		// The receiver comes first, then the arguments by index, assigned into the renamed callee
		// locals the contract reads.
		if (ie instanceof InstanceInvokeExpr)
			result.add(Jimple.v().newAssignStmt(locals.get(inlineeBody.getThisLocal()),
					((InstanceInvokeExpr) ie).getBase()));
		for (int i = 0; i < ie.getArgCount(); i++)
			result.add(Jimple.v().newAssignStmt(locals.get(inlineeBody.getParameterLocal(i)), ie.getArg(i)));

		AssumeStmt pre = null;
		// The callee body must hold an AssumeStmt. The first one is the precondition, and its
		// mapped AssertStmt is the postcondition.
		for (Unit u : inlineeBody.getUnits()) {
			if (u instanceof AssumeStmt) {
				pre = (AssumeStmt) u;
				break;
			}
		}
		// Roles swap at the call site: the callee's assumed precondition is asserted, and its
		// asserted postcondition is assumed. The clones are then linked to each other.
		AssertStmt preAssert = pre.cloneToAnother();
		AssumeStmt postAssume = ((AssertStmt) pre.getMappedStmt()).cloneToAnother();
		preAssert.setMappedStmt(postAssume);
		postAssume.setMappedStmt(preAssert);
		// Both get the site's suffix, receiver and parameters, matching the locals assigned above.
		mapLocals(preAssert, locals, inlinee.getName(), num);
		mapLocals(postAssume, locals, inlinee.getName(), num);

		MethodAssignableStmt havoc = new MethodAssignableStmt();
		// Only the fields and array tables named in assignable clauses are havocked; other locals
		// keep their values across the call.
		for (Local l : assignables(MethodContracts.getModifies(inlinee), containerBody)) {
			havoc.addDefBox(Jimple.v().newVariableBox(l));
			havoc.addUseBox(Jimple.v().newRValueBox(l));
		}
		if (postAssume.getResult() instanceof Local) {
			// a local of its own: the callee may return a parameter, whose value the postcondition still reads
			Local res = Jimple.v().newLocal(String.format("InspectJresult_%s%d", inlinee.getName(), num),
					postAssume.getResult().getType());
			// The fresh result is defined only by the havoc, so only the postcondition constrains
			// it.
			containerBody.getLocals().add(res);
			postAssume.setResult(res);
			havoc.addDefBox(Jimple.v().newVariableBox(res));
		}
		// The order matters: assert the precondition on the caller's values, havoc, then assume
		// the postcondition.
		result.add(preAssert);
		result.add(havoc);
		result.add(postAssume);
		// For a call whose result is not assigned, nothing is copied out.
		if (toInline instanceof AssignStmt)
			result.add(Jimple.v().newAssignStmt(((AssignStmt) toInline).getLeftOp(), postAssume.getResult()));

		// Every inserted unit carries the call's tags, so it maps back to the call's coordinate.
		for (Unit u : result)
			u.addAllTagsOf(toInline);
		// Inserting before the call moves jumps aimed at it to the first inserted unit; only then
		// is it removed.
		containerBody.getUnits().insertBefore(result, toInline);
		containerBody.getUnits().remove(toInline);
		return result;
	}

	/**
	 * Adds a copy of each local of inlinee to the container body, renamed for
	 * the site. Static fields and heap tables (names with '.', function types)
	 * are shared, not renamed.
	 */
	private static Map<Local, Local> cloneLocals(SootMethod inlinee, Body containerBody, int num) {
		// Container locals by name; only shared locals are looked up here.
		Map<String, Local> shared = new HashMap<String, Local>();
		for (Local l : containerBody.getLocals())
			shared.put(l.getName(), l);
		Map<Local, Local> result = new HashMap<Local, Local>();
		for (Local l : inlinee.retrieveActiveBody().getLocals()) {
			// Names with '.' are static fields and FunctionType locals are heap tables. Both stand
			// for state outside the call, so every site must use the same container local.
			boolean isShared = l.getName().contains(".") || l.getType() instanceof FunctionType;
			if (isShared && shared.containsKey(l.getName())) {
				result.put(l, shared.get(l.getName()));
				continue;
			}
			// A shared local the container lacks is added under its own name, so later sites find
			// it and reuse it.
			Local clone = (Local) l.clone();
			// Example: local i of callee inc at site 7 becomes i_inc7.
			if (!isShared)
				clone.setName(String.format("%s_%s%d", l.getName(), inlinee.getName(), num));
			containerBody.getLocals().add(clone);
			result.put(l, clone);
		}
		return result;
	}

	/**
	 * Replaces the locals of a cloned unit; an InspectJ statement also gets
	 * the method suffix and its receiver, parameters and result.
	 */
	private static void mapLocals(Unit unit, Map<Local, Local> locals, String method, int num) {
		// Values not in the map, such as container locals, are left as they are.
		for (ValueBox box : unit.getUseAndDefBoxes()) {
			if (locals.containsKey(box.getValue()))
				box.setValue(locals.get(box.getValue()));
		}
		if (unit instanceof AbstractInspectJStmt) {
			AbstractInspectJStmt stmt = (AbstractInspectJStmt) unit;
			stmt.setMethodSuffix(method, num);
			// Receiver and parameters are mapped without a containsKey check, so each must be a
			// local of the inlinee or it becomes null.
			if (stmt.getReceiver() != null)
				stmt.setReceiver(locals.get(stmt.getReceiver()));
			List<Local> parameters = new ArrayList<Local>();
			for (Local l : stmt.getParameters())
				parameters.add(locals.get(l));
			stmt.setParameters(parameters);
			// A result that is not an inlinee local is kept as it is.
			if (locals.containsKey(stmt.getResult()))
				stmt.setResult(locals.get(stmt.getResult()));
		}
	}

	/**
	 * The locals standing for the fields and array elements a method may
	 * assign (its JML assignable clauses), named as
	 * UpdateSpecStmtLocalTransformer names them.
	 */
	private static List<Local> assignables(List<JExpression> modifies, Body body) {
		// Existing container locals by name, so a table created at an earlier site is reused.
		Map<String, Local> locals = new HashMap<String, Local>();
		for (Local l : body.getLocals())
			locals.put(l.getName(), l);
		List<Local> result = new ArrayList<Local>();
		// A method without assignable clauses havocs nothing.
		if (modifies == null)
			return result;
		for (JExpression expr : modifies) {
			String name;
			Type type;
			if (expr instanceof JClassFieldExpression) {
				JClassFieldExpression fieldExpr = (JClassFieldExpression) expr;
				// The local gets an InstanceFieldType running from the field's owner type to the
				// field's type.
				name = fieldExpr.getField().getField().getJavaName();
				type = new InstanceFieldType(name,
						RefType.v(fieldExpr.getField().owner().getType().toString()),
						Scene.v().getType(fieldExpr.getField().getField().getType().toString()));
			} else if (expr instanceof JArrayAccessExpression) {
				ArrayType arrayType = (ArrayType) Scene.v()
						.getType(((JArrayAccessExpression) expr).prefix().getType().toString());
				// There is one values table per array type, named by Names.typeName followed by
				// "!!values".
				name = Names.typeName(arrayType) + "!!values";
				type = new ValueTableType(name, arrayType, arrayType.getElementType());
			} else {
				// Other expression kinds are skipped and not havocked.
				continue;
			}
			if (!locals.containsKey(name)) {
				Local l = Jimple.v().newLocal(name, type);
				body.getLocals().add(l);
				locals.put(name, l);
			}
			result.add(locals.get(name));
		}
		return result;
	}
}
