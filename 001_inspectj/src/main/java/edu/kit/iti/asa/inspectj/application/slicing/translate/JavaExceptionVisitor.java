package edu.kit.iti.asa.inspectj.application.slicing.translate;

import com.microsoft.z3.BitVecExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.Z3Exception;

import edu.kit.iti.asa.inspectj.HasTargetObject;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.application.slicing.smt.ExceptionConstraint;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.InspectJNullConstant;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;

import java.util.Collection;
import java.util.List;

import soot.Unit;
import soot.Value;
import soot.jimple.IntConstant;
import soot.jimple.Jimple;
import soot.toolkits.graph.BriefUnitGraph;
import soot.toolkits.graph.DominatorsFinder;
import soot.toolkits.graph.MHGDominatorsFinder;

/**
 * Adds, per heap access, ExceptionConstraints on its outgoing edge requiring the access not to
 * throw: non-null target, index in range, non-negative length. Each clause is an implication from
 * the edge's Boolean variable, so it binds only when that edge is taken.
 */
public class JavaExceptionVisitor extends JimplePureStmtTraverseSwitch 
{
	private final BriefUnitGraph cfg; 
	private final Context ctx;
	private final DominatorsFinder<Unit> dominatorFinder;
	private final ComputationGraph ig;
	private final JavaExprVisitor javaVsw = new JavaExprVisitor();
	
	public JavaExceptionVisitor(ComputationGraph ig, BriefUnitGraph cfg)
	{
		this.ctx = InspectJConfigure.getInstance().getZ3Context();
		this.ig = ig;	
		this.cfg = cfg;
		// Dominators are computed once and used to skip repeated null checks on the same object.
		this.dominatorFinder = new MHGDominatorsFinder<Unit>(cfg);
	}

	/**
	 * Requires 0 <= length on the edge from origin to next; that edge must exist in ig.
	 */
	private void addLengthCheck(Unit origin, Unit next, Value length)
	{
		BoolExpr lowerBound = (BoolExpr) javaVsw.convert(Jimple.v().newLeExpr(IntConstant.v(0), length));
		CodeCoordinateTag pt = (CodeCoordinateTag)origin.getTag("CodeCoordinateTag");
		CodeCoordinate cc = null;
		if (pt != null){
			cc = pt.getCodeCoordinate();
		}
		Edge edge = ig.findEdge(origin, next);
		lowerBound = ctx.mkImplies(ctx.mkBoolConst(edge.getEdgeName()), lowerBound);
		edge.addConstraint(new ExceptionConstraint(lowerBound, cc));
	}


	/**
	 * On a Z3Exception no constraint is added and the visit continues.
	 */
	private void addNullTrap(HasTargetObject origin, Unit next, Value object)
	{
		try{
			// A dominating access to the same object already forces it non-null on every path
			// reaching here.
			if (!dominatedBySameObject(origin))
			{
				Expr trapObject = javaVsw.convert(object);
				// The null constant takes the object's own type so both sides of the equality
				// share a sort.
				BoolExpr notTrapCond = ctx.mkNot(ctx.mkEq(trapObject, javaVsw.convert(new InspectJNullConstant(object.getType()))));
				CodeCoordinateTag pt = (CodeCoordinateTag)origin.getTag("CodeCoordinateTag");
				CodeCoordinate cc = null;
				if (pt != null){
					cc = pt.getCodeCoordinate();
				}
				Edge edge = ig.findEdge(origin, next);
				notTrapCond = ctx.mkImplies(ctx.mkBoolConst(edge.getEdgeName()), notTrapCond);
				edge.addConstraint(new ExceptionConstraint(notTrapCond, cc));
			}
		}catch(Z3Exception e){e.printStackTrace();}
	}

	private void addRangeCheck(Unit origin, Unit next, Value arrayId, Value index, Value length)
	{
		try{
			BoolExpr lowerBound = (BoolExpr) javaVsw.convert(Jimple.v().newLeExpr(IntConstant.v(0), index));

			// Length is an uninterpreted function from the array id's sort to the index's sort,
			// named by the length value.
			FuncDecl fd = ctx.mkFuncDecl(length.toString(), javaVsw.convert(arrayId).getSort(), javaVsw.convert(index).getSort());
			// Signed bit-vector comparison; e.g. index 5 with length 5 fails because 5 < 5 is
			// false.
			BoolExpr upperBound = ctx.mkBVSLT((BitVecExpr)javaVsw.convert(index), (BitVecExpr)ctx.mkApp(fd, javaVsw.convert(arrayId)));

			BoolExpr checkSucceed = ctx.mkAnd(lowerBound, upperBound);
			CodeCoordinateTag pt = (CodeCoordinateTag)origin.getTag("CodeCoordinateTag");
			CodeCoordinate cc = null;
			if (pt != null){
				cc = pt.getCodeCoordinate();
			}
			Edge edge = ig.findEdge(origin, next);
			checkSucceed = ctx.mkImplies(ctx.mkBoolConst(edge.getEdgeName()), checkSucceed);
			edge.addConstraint(new ExceptionConstraint(checkSucceed, cc));
		}catch(Z3Exception e){e.printStackTrace();}

	}

	@Override
	public void caseArrayLoadStmt(ArrayLoadStmt stmt)
	{
		// Both checks use the same next unit, so both land on the same edge.
		addNullTrap(stmt, getNextUnit(stmt), stmt.getObjectValue());
		addRangeCheck(stmt, getNextUnit(stmt), stmt.getArrayId(), stmt.getIndexValue(), stmt.getLengthValue());
	}

	@Override
	public void caseArrayStoreStmt(ArrayStoreStmt stmt)
	{
		addNullTrap(stmt, getNextUnit(stmt), stmt.getObjectValue());
		addRangeCheck(stmt, getNextUnit(stmt), stmt.getArrayId(), stmt.getIndexValue(), stmt.getLengthValue());
	}

	@Override
	public void caseFieldLoadStmt(FieldLoadStmt stmt)
	{
		addNullTrap(stmt, getNextUnit(stmt), stmt.getObjectValue());
	}

	@Override
	public void caseFieldStoreStmt(FieldStoreStmt stmt)
	{
		addNullTrap(stmt, getNextUnit(stmt), stmt.getObjectValue());
		// A store to a "!!lengths" field sets an array length, so the stored value must also be
		// non-negative.
		if(stmt.getLeftOp().toString().contains("!!lengths")){
			addLengthCheck(stmt, getNextUnit(stmt), stmt.getRHSValue());
		}
	}

	/**
	 * Compares converted Z3 expressions structurally, not runtime values.
	 */
	private boolean dominatedBySameObject(HasTargetObject unit)
	{
		List<Unit> dominators = dominatorFinder.getDominators(unit);
		Expr target = javaVsw.convert(unit.getObjectValue());

		for (Unit dom : dominators)
		{
			// Dominator lists include the unit itself, which would always match.
			if (!dom.equals(unit))
			{
				if (dom instanceof HasTargetObject)
				{
					HasTargetObject hto = (HasTargetObject) dom;
					Expr other = javaVsw.convert(hto.getObjectValue());
					if (other.equals(target))
						return true;
				}
			}
		}
		return false;
	}


	/**
	 * Heap access units must have exactly one successor; without -ea the first is used, and none
	 * throws NoSuchElementException.
	 */
	private Unit getNextUnit(Unit origin)
	{
		Collection<Unit> successors = cfg.getSuccsOf(origin);
		assert successors.size() == 1;
		return successors.iterator().next();
	}
}
