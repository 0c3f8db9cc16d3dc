/*
 * Replaces every allocation in a method body with a counter step and an allocation assignment.
 * Allocating assignments are collected first, so the chain is not edited while it is being
 * iterated. Each distinct allocated type then gets one index local. Each allocation becomes an
 * increment of that type's index followed by an assignment of the index to the left side. For
 * example, two allocations of the same class share one index local, and each becomes index = index
 * + 1 followed by an allocation assignment of index to its left side.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import edu.kit.iti.asa.inspectj.linearization.NaturalConstant;
import edu.kit.iti.asa.inspectj.linearization.NaturalType;
import edu.kit.iti.asa.inspectj.linearization.stmt.AllocationAssignStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.NaturalStmt;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import soot.ArrayType;
import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.RefLikeType;
import soot.RefType;
import soot.Unit;
import soot.Value;
import soot.jimple.AnyNewExpr;
import soot.jimple.AssignStmt;
import soot.jimple.Jimple;
import soot.jimple.internal.JAssignStmt;

/**
 * This class is to transform all new stmts into statements that increase an allocIndex and assign that index to the object field.
 */
public class NewStmtTransformer extends BodyTransformer {

	@Override
	protected void internalTransform(final Body b, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		
		List<JAssignStmt> toConvert = new LinkedList<JAssignStmt>();
		Map<JAssignStmt, RefLikeType> types = new HashMap<JAssignStmt, RefLikeType>();
		Map<RefLikeType, Local> allocIndices = new HashMap<RefLikeType, Local>();
		
		// we will allocate for each call of method multiple objects just using different index.
		for (Unit u: b.getUnits()) {
			if (u instanceof JAssignStmt) {
				JAssignStmt ass = (JAssignStmt)u;
				// Any new expression counts here: object, array and multi-dimensional array
				// allocations.
				if (ass.getRightOp() instanceof AnyNewExpr) {
					AnyNewExpr expr = (AnyNewExpr)ass.getRightOp();
					
					toConvert.add(ass);
					RefLikeType classtype = (RefLikeType)expr.getType();
					
					types.put(ass, classtype);
				}
			}
		}
		
		// The set removes duplicate types, so each type gets exactly one index local however often
		// it is allocated; a type that is neither a class type nor an array type raises an
		// exception.
		for (RefLikeType refType: new HashSet<RefLikeType>(types.values())) {
			
			Local local = null;
			
			if (refType instanceof RefType) {
				local = Jimple.v().newLocal(makeAllocIndex(((RefType) refType).getSootClass().getName()), new NaturalType(refType));
			}
			else if (refType instanceof ArrayType) {
				local = Jimple.v().newLocal(makeAllocIndex(Names.typeName(refType)), new NaturalType(refType));
			}
			else throw new RuntimeException(String.format("%s is not supported", refType));
			
			b.getLocals().add(local);
			allocIndices.put(refType, local);
		}
		
		for (JAssignStmt conv: toConvert) {
			RefLikeType t = types.get(conv);
			Local allocIndex = allocIndices.get(t);
			
			Value lhs =conv.getLeftOp();
			
			AssignStmt increment = new NaturalStmt(allocIndex, Jimple.v().newAddExpr(allocIndex, new NaturalConstant(1, new NaturalType(t))));
			
			AssignStmt newAssign = new AllocationAssignStmt(lhs, allocIndex);
			
			// Both new statements take the allocation's tags, so position information survives the
			// replacement.
			newAssign.addAllTagsOf(conv);
			increment.addAllTagsOf(conv);
			List<Unit> newUnits = Arrays.asList(increment, newAssign);
			
			b.getUnits().insertBefore(newUnits, conv);
			b.getUnits().remove(conv);
		}
	}
	
	/**
	 * The index local is named after the type; for example, a class p.Foo gives p.Foo!!allocIndex.
	 */
	private String makeAllocIndex(String classname) {
		return classname + "!!allocIndex";
	}

}
