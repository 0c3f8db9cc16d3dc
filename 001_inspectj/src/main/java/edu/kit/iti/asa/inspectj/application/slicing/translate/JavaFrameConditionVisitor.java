/*
 * Adds frame conditions to a computation graph. For each statement and each incoming edge, every
 * name whose version before the statement is newer than the predecessor's version after it, or
 * missing from the predecessor, gets an equality between the two versions. Each equality is
 * guarded by the edge's Boolean constant, so it only holds when that edge is taken. Version
 * numbers come from the FieldSuffixTag on each unit. The locals map built in the constructor
 * supplies the type that chooses between array tables, instance fields and plain values.
 */
package edu.kit.iti.asa.inspectj.application.slicing.translate;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.Quantifier;
import com.microsoft.z3.Sort;

import edu.kit.iti.asa.inspectj.application.slicing.smt.FrameconditionConstraint;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;
import edu.kit.iti.asa.inspectj.linearization.transform.FieldSuffixTag;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import soot.Body;
import soot.BooleanType;
import soot.Local;
import soot.Unit;
import soot.toolkits.graph.BriefUnitGraph;

public class JavaFrameConditionVisitor extends JimplePureStmtTraverseSwitch {
	final InspectJConfigure config = InspectJConfigure.getInstance();
	final Context ctx =config.getZ3Context();
	final ComputationGraph ig;
	final BriefUnitGraph cfg;
	final Body b;
	/**
	 * Maps each base name to the first versioned local found with that name. Only the local's type
	 * is used.
	 */
	final Map<String, Local> locals = new HashMap<String, Local>();

	public JavaFrameConditionVisitor(ComputationGraph ig, BriefUnitGraph cfg){
		this.ig = ig;
		this.cfg = cfg;
		b = cfg.getBody();
		// map each base name (part before the last '_') to its first versioned local
		for(Local l : cfg.getBody().getLocals()) {
			if(l.getName().contains("_")) {
				// For example, x_3 and x_1 both give the base name x, and a_b_2 gives a_b.
				String name = l.getName().substring(0, l.getName().lastIndexOf("_"));
				if(!locals.containsKey(name)) {
					locals.put(name, l);
				}
			}
		}

	}

	@Override
	public void defaultCase(Object o) {
		Unit u = (Unit)o;
		
		// Each in-edge gets its own guarded constraints, since predecessors can hold different
		// versions of the same name.
		Collection<Edge> inEdges = ig.getInEdges(u);
		
		// These are the versions expected right before this statement, while each predecessor's
		// tag gives the versions right after it. Both tags must be present, or the cast result is
		// null when dereferenced.
		Map<String,Integer> mergeupdate = ((FieldSuffixTag) u.getTag("FieldSuffixTag")).getFieldsBeforeStmt();
		
		for(Edge edge : inEdges) {
			Unit prev = ig.getOpposite(u, edge);

			Map<String,Integer> preupdate = ((FieldSuffixTag) prev.getTag("FieldSuffixTag")).getFieldsAfterStmt();
			
			for(String name : mergeupdate.keySet()) {
				// A name is skipped when the predecessor already holds the same or a newer
				// version. Otherwise, with a predecessor at 1 and this statement at 3, the
				// constraint says version 3 equals version 1.
				if(!(!preupdate.containsKey(name) || (preupdate.get(name) < mergeupdate.get(name)))) {
					continue;
				}
				int newnumber = mergeupdate.get(name);
				int oldnumber = preupdate.containsKey(name) ? preupdate.get(name) : 0;//if field is missing in pre then must be 0
				// Each tagged name is expected to be in locals, because an unknown name gives null
				// here.
				Local l = locals.get(name);
				
				if(l.getType() instanceof ValueTableType) {
					Sort containerSort = ctx.mkBitVecSort(config.getBitWidth(((ValueTableType)l.getType()).getContainerType().toString()));
					Sort elemSort = ctx.mkBitVecSort(config.getBitWidth(((ValueTableType)l.getType()).getFieldType().toString()));
					Sort indexSort = ctx.mkBitVecSort(config.getBitWidth(((ValueTableType)l.getType()).getIndexType().toString()));
					
					// Array tables are Z3 functions from container and index to element, with one
					// function per version, such as a_3 and a_1.
					FuncDecl newfd = ctx.mkFuncDecl(String.format("%s_%d", name,newnumber), new Sort[] { containerSort, indexSort}, elemSort);
					FuncDecl oldfd = ctx.mkFuncDecl(String.format("%s_%d", name,oldnumber), new Sort[] { containerSort, indexSort}, elemSort);
					
					Expr arg1 = ctx.mkConst("o", containerSort);
					Expr arg2 = ctx.mkConst("i", indexSort);

					BoolExpr body = ctx.mkEq(ctx.mkApp(newfd, arg1,arg2), ctx.mkApp(oldfd, arg1,arg2));
					
					// A forall with weight 1 and no patterns states that the new version equals
					// the old one at every container and index.
					Quantifier e = ctx.mkForall(new Expr[]{arg1,arg2}, body, 1, null, null, null, null);
					
					// The implication ties the equality to the edge constant, so paths that do not
					// take this edge are left unconstrained.
					BoolExpr ae = ctx.mkImplies(ctx.mkBoolConst(edge.getEdgeName()), e);
					edge.addConstraint(new FrameconditionConstraint(ae));
					
					
				} else if(l.getType() instanceof InstanceFieldType) {
					Sort containerSort = ctx.mkBitVecSort(config.getBitWidth(((InstanceFieldType)l.getType()).getContainerType().toString()));
					Sort elemSort = ctx.mkBitVecSort(config.getBitWidth(((InstanceFieldType)l.getType()).getFieldType().toString()));
					
					// Instance fields are one-argument functions from container to field value,
					// compared for every container.
					FuncDecl lfd = ctx.mkFuncDecl(String.format("%s_%d", name,newnumber), containerSort, elemSort);
					FuncDecl rfd = ctx.mkFuncDecl(String.format("%s_%d", name,oldnumber), containerSort, elemSort);
					
					Expr arg = ctx.mkConst("o", containerSort);
					
					BoolExpr body = ctx.mkEq(ctx.mkApp(lfd, arg), ctx.mkApp(rfd, arg));
					
					Quantifier e = ctx.mkForall(new Expr[]{arg}, body, 1, null, null, null, null);
					
					BoolExpr ae = ctx.mkImplies(ctx.mkBoolConst(edge.getEdgeName()), e);
					edge.addConstraint(new FrameconditionConstraint(ae));
					
				} else {
					Sort rsort = null;
					if(l.getType() instanceof BooleanType)
						rsort = ctx.mkBoolSort();
					else
						rsort = ctx.mkBitVecSort(config.getBitWidth(l.getType().toString()));
					
					// Plain values are constants named as name_version, the same scheme as the
					// versioned locals in the body, with Bool sort for booleans.
					Expr newl = ctx.mkConst(String.format("%s_%d", name,newnumber), rsort);
					Expr oldl = ctx.mkConst(String.format("%s_%d", name,oldnumber), rsort);
					
					BoolExpr e = ctx.mkEq(newl, oldl);
					e = ctx.mkImplies(ctx.mkBoolConst(edge.getEdgeName()), e);
					edge.addConstraint(new FrameconditionConstraint(e));
					
				}
			}
		}
		
		
	}

}
