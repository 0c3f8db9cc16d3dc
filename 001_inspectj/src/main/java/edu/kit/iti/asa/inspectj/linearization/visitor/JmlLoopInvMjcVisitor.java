/*
 * Walks a statement tree, descending only into blocks, if branches and loop bodies, and gathers
 * the JML loop invariants attached to each annotated loop. Each invariant expression is pushed on
 * a shared stack when it is seen. The annotated loop then pops everything above its starting depth
 * into a list and stores that list under the loop's source line, which callers read afterwards
 * through getLoopInvs.
 */
package edu.kit.iti.asa.inspectj.linearization.visitor;

import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jmlspecs.checker.JmlLoopInvariant;
import org.jmlspecs.checker.JmlLoopStatement;
import org.multijava.mjc.JBlock;
import org.multijava.mjc.JDoStatement;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JForStatement;
import org.multijava.mjc.JIfStatement;
import org.multijava.mjc.JStatement;
import org.multijava.mjc.JWhileStatement;

/**
 * Collects the loop invariants of JML loop statements, keyed by the line of the loop statement.
 */
public class JmlLoopInvMjcVisitor extends JmlBaseVisitor {
	
	/**
	 * Holds invariants not yet claimed by a loop; from bottom to top it keeps the invariants of
	 * each annotated loop still open on the current path.
	 */
	private final Stack<JExpression> exprs = new Stack<JExpression>();
	/**
	 * Keyed by the source line of the loop statement, so two annotated loops on one line share a
	 * key and the loop finished later replaces the earlier list.
	 */
	private final Map<Integer, List<JExpression>> loopInvs = new HashMap<Integer, List<JExpression>>();
	
	public JmlLoopInvMjcVisitor() {
		super();
	}
	
	/**
	 * Nodes without an override here are skipped entirely, so invariants are found only along the
	 * paths this class descends.
	 */
	@Override
	public void defaultCase() {
		// NOP
	}
	
	/**
	 * @return the loopInvs
	 */
	public Map<Integer, List<JExpression>> getLoopInvs() {
		// Returns the live map itself, so later visits keep adding to what a caller already holds.
		return loopInvs;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor#visitBlockStatement(org.multijava.mjc.JBlock)
	 */
	@Override
	public void visitBlockStatement(JBlock block) {
		
		for (JStatement s : block.body()) {
			s.accept(this);
		}
	};
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor#visitDoStatement(org.multijava.mjc.JDoStatement)
	 */
	@Override
	public void visitDoStatement(final JDoStatement doStatement) {
		doStatement.body().accept(this);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor#visitForStatement(org.multijava.mjc.JForStatement)
	 */
	@Override
	public void visitForStatement(final JForStatement forStatement) {
		forStatement.body().accept(this);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor#visitIfStatement(org.multijava.mjc.JIfStatement)
	 */
	@Override
	public void visitIfStatement(final JIfStatement ifStatement) {
		// Either branch may be absent; only the present ones are walked.
		if (ifStatement.thenClause() != null) {
			ifStatement.thenClause().accept(this);
		}
		
		if (ifStatement.elseClause() != null) {
			ifStatement.elseClause().accept(this);
		}
	};
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor#visitJmlLoopInvariant(org.jmlspecs.checker.JmlLoopInvariant)
	 */
	@Override
	public void visitJmlLoopInvariant(final JmlLoopInvariant invariant) {
		final JExpression exp = invariant.predicate().specExpression().expression();
		this.exprs.push(exp);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor#visitJmlLoopStatement(org.jmlspecs.checker.JmlLoopStatement)
	 */
	@Override
	public void visitJmlLoopStatement(final JmlLoopStatement loop) {
		
		// the invariants of enclosing loops stay on the stack below this loop's
		final int enclosing = this.exprs.size();
		// Pushed before the body is visited, so these sit below anything the body pushes.
		for (final JmlLoopInvariant loopInv : loop.loopInvariants()) {
			loopInv.accept(this);
		}
		
		// A nested annotated loop in the body pops its own invariants back to its own starting
		// depth, so afterwards the stack again holds only this loop's invariants above enclosing.
		loop.loopStmt().accept(this);
		
		final List<JExpression> e = new ArrayList<JExpression>();
		// Popping reverses declaration order: with invariants a then b and enclosing 0, the stack
		// is [a, b] and the list becomes [b, a]. A loop without invariants gets an empty list.
		while (this.exprs.size() > enclosing) {
			e.add(this.exprs.pop());
		}
		loopInvs.put(loop.loopStmt().getTokenReference().line(), e);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlBaseVisitor#visitWhileStatement(org.multijava.mjc.JWhileStatement)
	 */
	@Override
	public void visitWhileStatement(final JWhileStatement whileStatement) {
		whileStatement.body().accept(this);
	}
}
