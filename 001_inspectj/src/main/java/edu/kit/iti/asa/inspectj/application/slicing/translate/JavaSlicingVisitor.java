/*
 * Turns each linearized Jimple statement of one method body into Z3 formulas and attaches them to
 * the matching edge of a ComputationGraph. Every formula is guarded by an implication from a
 * Boolean constant named after its edge, so that constant acts as the switch that makes the
 * formula hold. Field and array contents are modeled as uninterpreted functions, one per state
 * name. A quantified frame axiom ties the state after a store to the state before it.
 * Reference-typed results also get an unsigned upper bound by a per-type allocation index
 * constant, versioned by the statement's FieldSuffixTag.
 */
package edu.kit.iti.asa.inspectj.application.slicing.translate;

import com.microsoft.z3.BitVecExpr;
import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.FuncDecl;
import com.microsoft.z3.Quantifier;
import com.microsoft.z3.Sort;
import com.microsoft.z3.Z3Exception;

import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.application.slicing.smt.Constraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.DataflowConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.DataflowValidUpdatingConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.SwapconditionConstraint;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.InspectJRunMode;
import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayInitStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.ArrayStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldLoadStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.FieldStoreStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.MethodAssignableStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.NaturalStmt;
import edu.kit.iti.asa.inspectj.linearization.stmt.SwapCondStmt;
import edu.kit.iti.asa.inspectj.linearization.transform.FieldSuffixTag;
import edu.kit.iti.asa.inspectj.linearization.visitor.JimplePureStmtTraverseSwitch;

import java.util.List;
import java.util.Map;

import soot.BooleanType;
import soot.Local;
import soot.RefLikeType;
import soot.Unit;
import soot.Value;
import soot.ValueBox;
import soot.jimple.AddExpr;
import soot.jimple.AssignStmt;
import soot.jimple.EqExpr;
import soot.jimple.IfStmt;
import soot.jimple.Jimple;
import soot.toolkits.graph.BriefUnitGraph;

/**
 * Overrides the case methods of JimplePureStmtTraverseSwitch. Each case converts the statement's
 * operands with a fresh JavaExprVisitor, finds the statement's outgoing edge in the graph and adds
 * constraints to it. The graph must already hold those edges, except the extra else edge that
 * caseIfStmt creates for a conditional with a single successor.
 */
public class JavaSlicingVisitor extends JimplePureStmtTraverseSwitch
{
    /**
     * Used only to find each statement's successor, which selects the edge that receives the
     * constraints; caseMethodAssignableStmt asks the graph instead.
     */
    private final BriefUnitGraph cfg;
    /**
     * Every sort, constant and formula below is made in this one context, since Z3 does not
     * combine terms from different contexts.
     */
    private final Context ctx = InspectJConfigure.getInstance ().getZ3Context ();
    /**
     * Supplies the bit width per type name, the scope per type name and the run mode.
     */
    private final InspectJConfigure config = InspectJConfigure.getInstance ();
    /**
     * Holds the edges that receive constraints; caseIfStmt may also add an edge to it.
     */
    private final ComputationGraph ig;

    /**
     * Only keeps both graphs; no constraint exists until a case method runs.
     */
    public JavaSlicingVisitor ( final ComputationGraph graph, final BriefUnitGraph cfg )
    {
        ig = graph;
        this.cfg = cfg;
    }

    /**
     * Models an array initialization as a new array state function. For the initialized array,
     * every index maps to the initial value; for any other array object, the new state equals the
     * old one. The index sort is taken from the length expression. The value assertion carries the
     * code position as a DataflowConstraint, and the frame axiom is a
     * DataflowValidUpdatingConstraint. Both sit on the single outgoing edge.
     */
    @Override
    public void caseArrayInitStmt ( final ArrayInitStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();
            final Expr arrayid = javaVsw.convert ( stmt.getArrayId () );
            final Expr initvalue = javaVsw.convert ( stmt.getInitValue () );
            final Expr length = javaVsw.convert ( stmt.getLength () );
            // Bound variables of the quantifiers below: o ranges over array objects, i over
            // indices.
            final Expr arg1 = ctx.mkConst ( "o", arrayid.getSort () );
            final Expr arg2 = ctx.mkConst ( "i", length.getSort () );
            // State after the statement, named by the left operand; it maps (array object, index)
            // to an element of the initial value's sort.
            final FuncDecl newfd =
                ctx.mkFuncDecl ( stmt.getLeftOp ().toString (),
                    new Sort [] { arrayid.getSort (), length.getSort () }, initvalue.getSort () );
            final BoolExpr assertion =
                ctx.mkEq ( ctx.mkApp ( newfd, new Expr [] { arrayid, arg2 } ), initvalue );
            // For every index i, element i of the initialized array equals the initial value; only
            // i is quantified and the array object stays fixed. Weight 1 and the null arguments
            // give no patterns, no-patterns, quantifier id or skolem id.
            final Quantifier qassertion =
                ctx.mkForall ( new Expr [] { arg2 }, assertion, 1, null, null, null, null );

            // State before the statement, named by the right operand, with the same signature as
            // the new state.
            final FuncDecl oldfd =
                ctx.mkFuncDecl ( stmt.getRightOp ().toString (),
                    new Sort [] { arrayid.getSort (), length.getSort () }, initvalue.getSort () );
            // Frame axiom: for every object o other than the initialized array and every index i,
            // the new state equals the old, so other arrays keep their contents.
            final BoolExpr pre = ctx.mkNot ( ctx.mkEq ( arg1, arrayid ) );
            final BoolExpr body =
                ctx.mkEq ( ctx.mkApp ( newfd, new Expr [] { arg1, arg2 } ),
                    ctx.mkApp ( oldfd, new Expr [] { arg1, arg2 } ) );
            final Quantifier qaxiom =
                ctx.mkForall ( new Expr [] { arg1, arg2 }, ctx.mkImplies ( pre, body ), 1, null,
                    null, null, null );

            // The constrained edge is the one to the single successor. Any other count throws a
            // RuntimeException, which is not a Z3Exception and so leaves this method.
            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            if ( succs.size () != 1 )
            {
                throw new RuntimeException (
                    String.format ( "An AssignStmt should have one successor, %s", succs ) );
            }
            final Unit succUnit = succs.get ( 0 );
            final Edge edge = ig.findEdge ( stmt, succUnit );

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            // Stays null when the statement has no CodeCoordinateTag; the constraint is still
            // built, just without a source position.
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // The assertion and the frame axiom only need to hold when this edge's Boolean
            // constant is true.
            final BoolExpr fassertion =
                ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), qassertion );
            final BoolExpr axiom =
                ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), qaxiom );
            edge.addConstraint ( new DataflowConstraint ( fassertion, cc ) );
            edge.addConstraint ( new DataflowValidUpdatingConstraint ( axiom ) );

            // No constraint need to be generated for primitive type array init
            if ( stmt.getInitValue ().getType () instanceof RefLikeType )
            {
                // For a reference-typed initial value, every cell of the new state must be
                // unsigned at most the type's current allocation index, at the configured bit
                // width.
                final int bw = config.getBitWidth ( stmt.getInitValue ().getType ().toString () );
                // Reference-typed statements need a FieldSuffixTag here; it is cast and read
                // without a null check.
                final FieldSuffixTag tag = (FieldSuffixTag) stmt.getTag ( "FieldSuffixTag" );
                final Map <String, Integer> map = tag.getFieldsBeforeStmt ();
                // The allocation index constant is versioned by the count recorded before this
                // statement. For type java.lang.Object with a count of 2 the constant is
                // java.lang.Object!!allocIndex_2; with no entry the suffix is 0, giving
                // java.lang.Object!!allocIndex_0.
                final String typeName = stmt.getInitValue ().getType () + "!!allocIndex";
                int suffix = 0;
                if ( map.containsKey ( typeName ) )
                {
                    suffix = map.get ( typeName );
                }
                final Expr allocIndex =
                    ctx.mkBVConst ( typeName + "_" + suffix, bw );

                // The casts need the element sort and the allocation index to be bit-vectors;
                // mkBVULE compares them unsigned.
                final BoolExpr b =
                    ctx.mkBVULE (
                        (BitVecExpr) ctx.mkApp ( newfd, new Expr [] { arg1, arg2 } ),
                        (BitVecExpr) allocIndex );
                // The implication from true adds nothing to b. The quantifier ranges over every
                // object and index, not only the initialized array.
                final Quantifier allocAxiom =
                    ctx.mkForall ( new Expr [] { arg1, arg2 }, ctx.mkImplies ( ctx.mkTrue (), b ),
                        1, null, null, null, null );
                final BoolExpr allocAxiomE =
                    ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), allocAxiom );
                edge.addConstraint ( new DataflowValidUpdatingConstraint ( allocAxiomE ) );
            }
        }
        catch ( final Z3Exception e )
        {
            // Z3 failures are only printed. Constraints already added stay on the edge, and the
            // rest of this statement's constraints are missing.
            e.printStackTrace ();
        }

    }

    /**
     * Models a read a[i] as target = state(a, i), where state is the function named by the right
     * operand. No frame axiom is built because no state function is changed. A reference-typed
     * target also gets the allocation index bound.
     */
    @Override
    public void caseArrayLoadStmt ( final ArrayLoadStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();
            final Expr target = javaVsw.convert ( stmt.getLeftOp () );
            final Expr arrayid = javaVsw.convert ( stmt.getArrayId () );
            final Expr index = javaVsw.convert ( stmt.getIndexValue () );
            // Z3 identifies a declaration by name and signature, so this is the same function as
            // any initialization or store that declared this state name with the same sorts.
            final FuncDecl fd =
                ctx.mkFuncDecl ( stmt.getRightOp ().toString (),
                    new Sort [] { arrayid.getSort (), index.getSort () }, target.getSort () );
            BoolExpr assertion =
                ctx.mkEq ( target, ctx.mkApp ( fd, new Expr [] { arrayid, index } ) );
            // Same single-successor rule as the other assignment-like statements; a violation
            // throws and propagates.
            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            if ( succs.size () != 1 )
            {
                throw new RuntimeException (
                    String.format ( "An AssignStmt should have one successor, %s", succs ) );
            }
            final Unit succUnit = succs.get ( 0 );
            final Edge edge = ig.findEdge ( stmt, succUnit );

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // Enforced only when the edge's Boolean constant is true.
            assertion = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), assertion );
            final Constraint c = new DataflowConstraint ( assertion, cc );
            edge.addConstraint ( c );

            // A loaded reference value is bounded unsigned by the allocation index of the target's
            // type.
            if ( stmt.getLeftOp ().getType () instanceof RefLikeType )
            {
                final String typeName = stmt.getLeftOp ().getType () + "!!allocIndex";
                final int bw = config.getBitWidth ( stmt.getLeftOp ().getType ().toString () );
                final FieldSuffixTag tag = (FieldSuffixTag) stmt.getTag ( "FieldSuffixTag" );
                final Map <String, Integer> map = tag.getFieldsBeforeStmt ();
                int suffix = 0;
                if ( map.containsKey ( typeName ) )
                {
                    suffix = map.get ( typeName );
                }

                // Suffix from the FieldSuffixTag as in caseArrayInitStmt, defaulting to 0 when the
                // type has no entry.
                final Expr allocIndex =
                    ctx.mkBVConst ( typeName + "_" + suffix, bw );
                BoolExpr axiom =
                    ctx.mkBVULE (
                        (BitVecExpr) target,
                        (BitVecExpr) allocIndex );
                axiom = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), axiom );
                edge.addConstraint ( new DataflowValidUpdatingConstraint ( axiom ) );
            }

        }
        catch ( final Z3Exception e )
        {
            e.printStackTrace ();
        }

    }

    /**
     * Models a[i] = v with a new state function: the new state at (a, i) equals v, and at every
     * other pair (o, j) it equals the old state. A pair is exempt from the frame only when both
     * object and index match, so other indices of the same array keep their values.
     */
    @Override
    public void caseArrayStoreStmt ( final ArrayStoreStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();
            final Expr arrayid = javaVsw.convert ( stmt.getArrayId () );
            final Expr index = javaVsw.convert ( stmt.getIndexValue () );
            final Expr value = javaVsw.convert ( stmt.getRHSValue () );
            // The new state is named by the left operand and the old state by the right operand,
            // both over (array object, index) to the stored value's sort.
            final FuncDecl newfd =
                ctx.mkFuncDecl ( stmt.getLeftOp ().toString (),
                    new Sort [] { arrayid.getSort (), index.getSort () }, value.getSort () );
            BoolExpr assertion =
                ctx.mkEq ( ctx.mkApp ( newfd, new Expr [] { arrayid, index } ), value );

            final FuncDecl oldfd =
                ctx.mkFuncDecl ( stmt.getRightOp ().toString (),
                    new Sort [] { arrayid.getSort (), index.getSort () }, value.getSort () );
            final Expr arg1 = ctx.mkConst ( "o", arrayid.getSort () );
            final Expr arg2 = ctx.mkConst ( "i", index.getSort () );

            // Example: a store into array a at index 3 leaves (a, 2) and (b, 3) equal to the old
            // state; only (a, 3) escapes the frame, and the assertion fixes it to the stored
            // value.
            final BoolExpr pre = ctx.mkNot (
                ctx.mkAnd (
                    new BoolExpr [] { ctx.mkEq ( arg1, arrayid ), ctx.mkEq ( arg2, index ) } ) );
            final Expr body =
                ctx.mkImplies (
                    pre,
                    ctx.mkEq (
                        ctx.mkApp (
                            newfd, new Expr [] { arg1, arg2 } ),
                        ctx.mkApp (
                            oldfd, new Expr [] { arg1, arg2 } ) ) );
            BoolExpr axiom =
                ctx.mkForall ( new Expr [] { arg1, arg2 },
                    body, 1, null, null, null, null );
            // Exactly one successor is required, or a RuntimeException propagates.
            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            if ( succs.size () != 1 )
            {
                throw new RuntimeException (
                    String.format ( "An AssignStmt should have one successor, %s", succs ) );
            }
            final Unit succUnit = succs.get ( 0 );
            final Edge edge = ig.findEdge ( stmt, succUnit );

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // The value assertion and the frame axiom are guarded by the same edge constant.
            assertion = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), assertion );
            axiom = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), axiom );
            edge.addConstraint ( new DataflowConstraint ( assertion, cc ) );
            edge.addConstraint ( new DataflowValidUpdatingConstraint ( axiom ) );

            // No constraint need to be generated for primitive type array store
            if ( stmt.getRHSValue ().getType () instanceof RefLikeType )
            {
                // For a reference-typed stored value, the written cell new(a, i) is bounded by the
                // allocation index. Unlike array initialization this is not quantified; only that
                // one cell is constrained.
                final String typeName = stmt.getRHSValue ().getType () + "!!allocIndex";
                final int bw =
                    config.getBitWidth ( stmt.getRHSValue ().getType ().toString () );
                final FieldSuffixTag tag = (FieldSuffixTag) stmt.getTag ( "FieldSuffixTag" );
                final Map <String, Integer> map = tag.getFieldsBeforeStmt ();
                int suffix = 0;
                if ( map.containsKey ( typeName ) )
                {
                    suffix = map.get ( typeName );
                }
                final Expr allocIndex = ctx.mkBVConst ( typeName + "_" + suffix, bw );
                BoolExpr allocAxiom =
                    ctx.mkBVULE (
                        (BitVecExpr) ctx.mkApp ( newfd, new Expr [] { arrayid, index } ),
                        (BitVecExpr) allocIndex );
                allocAxiom = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), allocAxiom );
                edge.addConstraint ( new DataflowValidUpdatingConstraint ( allocAxiom ) );
            }
        }
        catch ( final Z3Exception e )
        {
            e.printStackTrace ();
        }

    }

    /**
     * Handles a plain assignment as the equation lhs = rhs after converting both sides. Z3
     * equality needs both converted sides to have the same sort, or mkEq raises a Z3Exception that
     * ends the method. A reference-typed left side also gets the allocation index bound.
     */
    @Override
    public void caseAssignStmt ( final AssignStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();
            final Expr lhs = javaVsw.convert ( stmt.getLeftOp () );
            final Expr rhs = javaVsw.convert ( stmt.getRightOp () );
            BoolExpr assertion = ctx.mkEq ( lhs, rhs );

            // Exactly one successor is required; the throw is not caught here.
            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            if ( succs.size () != 1 )
            {
                throw new RuntimeException (
                    String.format ( "An AssignStmt should have one successor, %s", succs ) );
            }
            final Unit succUnit = succs.get ( 0 );
            final Edge edge = ig.findEdge ( stmt, succUnit );

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // Guarded by the edge constant, so the assignment constrains nothing when the solver
            // leaves that edge false.
            assertion = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), assertion );
            final Constraint c = new DataflowConstraint ( assertion, cc );
            edge.addConstraint ( c );

            // generate valid updating constraint for a reference-typed target
            if ( stmt.getLeftOp ().getType () instanceof RefLikeType )
            {
                // Example: with left type T and a FieldSuffixTag count of 1 for T!!allocIndex, the
                // bound constant is T!!allocIndex_1 at T's configured width.
                final String typeName = stmt.getLeftOp ().getType () + "!!allocIndex";
                final int bw = config.getBitWidth ( stmt.getLeftOp ().getType ().toString () );
                // get the suffix of the allocation index
                final FieldSuffixTag tag = (FieldSuffixTag) stmt.getTag ( "FieldSuffixTag" );
                final Map <String, Integer> map = tag.getFieldsBeforeStmt ();
                int suffix = 0;
                if ( map.containsKey ( typeName ) )
                {
                    suffix = map.get ( typeName );
                }
                final Expr allocIndex = ctx.mkBVConst ( typeName + "_" + suffix, bw );

                // The assigned reference must be unsigned at most the allocation index.
                BoolExpr axiom = ctx.mkBVULE ( (BitVecExpr) lhs, (BitVecExpr) allocIndex );
                axiom = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), axiom );
                final Constraint d = new DataflowValidUpdatingConstraint ( axiom );
                edge.addConstraint ( d );
            }

        }
        catch ( final Z3Exception e )
        {
            e.printStackTrace ();
        }

    }

    /**
     * Models x = o.f as x = f(o), with f the unary function named by the right operand, from the
     * object's sort to the target's sort. A reference-typed target also gets the allocation index
     * bound.
     */
    @Override
    public void caseFieldLoadStmt ( final FieldLoadStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();
            final Expr target = javaVsw.convert ( stmt.getLeftOp () );
            final Expr object = javaVsw.convert ( stmt.getObjectValue () );
            // One argument only, the object, so each field state maps objects to values.
            final FuncDecl fd =
                ctx.mkFuncDecl ( stmt.getRightOp ().toString (), object.getSort (),
                    target.getSort () );
            BoolExpr assertion = ctx.mkEq ( target, ctx.mkApp ( fd, new Expr [] { object } ) );
            // Exactly one successor is required, or a RuntimeException propagates.
            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            if ( succs.size () != 1 )
            {
                throw new RuntimeException (
                    String.format ( "An AssignStmt should have one successor, %s", succs ) );
            }
            final Unit succUnit = succs.get ( 0 );
            final Edge edge = ig.findEdge ( stmt, succUnit );

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // The load only binds the target when the edge constant is true.
            assertion = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), assertion );
            final Constraint c = new DataflowConstraint ( assertion, cc );
            edge.addConstraint ( c );

            // generate valid updating constraint for a reference-typed target
            if ( stmt.getLeftOp ().getType () instanceof RefLikeType )
            {
                // Same allocation index bound as in caseAssignStmt, applied to the loaded target.
                final String typeName = stmt.getLeftOp ().getType () + "!!allocIndex";
                final int bw =
                    config.getBitWidth ( stmt.getLeftOp ().getType ().toString () );
                // get the suffix of the allocation index
                final FieldSuffixTag tag = (FieldSuffixTag) stmt.getTag ( "FieldSuffixTag" );
                final Map <String, Integer> map = tag.getFieldsBeforeStmt ();
                int suffix = 0;

                if ( map.containsKey ( typeName ) )
                {
                    suffix = map.get ( typeName );
                }
                final Expr allocIndex =
                    ctx.mkBVConst ( typeName + "_" + suffix, bw );

                // Unsigned comparison; both sides must be bit-vectors for the casts.
                BoolExpr axiom =
                    ctx.mkBVULE ( (BitVecExpr) target, (BitVecExpr) allocIndex );
                axiom = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), axiom );
                final Constraint d = new DataflowValidUpdatingConstraint ( axiom );
                edge.addConstraint ( d );
            }

        }
        catch ( final Z3Exception e )
        {
            // Only printed; constraints added before the failure remain on the edge.
            e.printStackTrace ();
        }

    }

    /**
     * Models o.f = v. The new field state, named by the left operand, maps o to v and maps every
     * other object to what the old state, named by the right operand, gave it. The store assertion
     * carries the code position. The frame axiom and, for reference values, the allocation bound
     * are DataflowValidUpdatingConstraints.
     */
    @Override
    public void caseFieldStoreStmt ( final FieldStoreStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();

            final Expr object = javaVsw.convert ( stmt.getObjectValue () );
            final Expr value = javaVsw.convert ( stmt.getRHSValue () );

            // New and old field states share the signature object sort to value sort.
            final FuncDecl lfd =
                ctx.mkFuncDecl ( stmt.getLeftOp ().toString (), object.getSort (),
                    value.getSort () );
            BoolExpr assertion =
                ctx.mkEq ( ctx.mkApp ( lfd, new Expr [] { object } ), value );

            final FuncDecl rfd =
                ctx.mkFuncDecl ( stmt.getRightOp ().toString (), object.getSort (),
                    value.getSort () );
            // The bound variable comes from converting a new Jimple local named o of the object's
            // type, so its sort comes from the same conversion as the object's.
            final Expr arg = javaVsw.convert (
                Jimple.v ().newLocal ( "o", stmt.getObjectValue ().getType () ) );

            // For every object other than the stored-to one, the new state equals the old.
            final Expr body =
                ctx.mkImplies (
                    ctx.mkNot ( ctx.mkEq ( arg, object ) ),
                    ctx.mkEq (
                        ctx.mkApp (
                            lfd, new Expr [] { arg } ), ctx.mkApp (
                            rfd, new Expr [] { arg } ) ) );
            final Quantifier qaxiom =
                ctx.mkForall ( new Expr [] { arg }, body, 1, null, null, null, null );
            // Exactly one successor is required, or a RuntimeException propagates.
            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            if ( succs.size () != 1 )
            {
                throw new RuntimeException (
                    String.format ( "An AssignStmt should have one successor, %s", succs ) );
            }
            final Unit succUnit = succs.get ( 0 );
            final Edge edge = ig.findEdge ( stmt, succUnit );

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // The assertion and the frame axiom are guarded by the same edge constant.
            assertion = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), assertion );
            final BoolExpr axiom =
                ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), qaxiom );

            final Constraint c = new DataflowConstraint ( assertion, cc );
            edge.addConstraint ( c );
            final Constraint d = new DataflowValidUpdatingConstraint ( axiom );
            edge.addConstraint ( d );

            // No constraint need to be generated for primitive type field store
            if ( stmt.getRHSValue ().getType () instanceof RefLikeType )
            {
                // The stored reference is bounded as read back through the new state, lfd(object),
                // which the assertion makes equal to the stored value.
                final String typeName = stmt.getRHSValue ().getType () + "!!allocIndex";
                final int bw =
                    config.getBitWidth ( stmt.getRHSValue ().getType ().toString () );
                final FieldSuffixTag tag = (FieldSuffixTag) stmt.getTag ( "FieldSuffixTag" );
                final Map <String, Integer> map = tag.getFieldsBeforeStmt ();
                int suffix = 0;

                if ( map.containsKey ( typeName ) )
                {
                    suffix = map.get ( typeName );
                }
                final Expr allocIndex =
                    ctx.mkBVConst ( typeName + "_" + suffix, bw );

                BoolExpr allocAxiom =
                    ctx.mkBVULE (
                        (BitVecExpr) ctx.mkApp ( lfd, new Expr [] { object } ),
                        (BitVecExpr) allocIndex );
                allocAxiom = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), allocAxiom );
                edge.addConstraint ( new DataflowValidUpdatingConstraint ( allocAxiom ) );
            }

        }
        catch ( final Z3Exception e )
        {
            e.printStackTrace ();
        }
    }

    /**
     * Puts the condition on the branch edge and its negation on the fall-through edge. Each is
     * guarded by that edge's constant, so taking an edge forces the matching truth value. Both
     * constraints carry the same code position.
     */
    @Override
    public void caseIfStmt ( final IfStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();
            // The condition must convert to a Boolean expression; otherwise the cast throws a
            // ClassCastException, which this method does not catch.
            BoolExpr cond = (BoolExpr) javaVsw.convert ( stmt.getCondition () );
            BoolExpr notCond = ctx.mkNot ( cond );

            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            Edge thenEdge, elseEdge;

            // Two successors: the then edge goes to the jump target and the else edge to the other
            // successor.
            if ( succs.size () != 1 )
            {
                final Unit thenUnit = stmt.getTarget ();
                Unit elseUnit = null;
                // Skips the target and takes the first other successor. If every successor equals
                // the target, none is found and an exception is thrown.
                for ( final Unit u : cfg.getSuccsOf ( stmt ) )
                {
                    if ( u.equals ( thenUnit ) )
                    {
                        continue;
                    }
                    elseUnit = u;
                    break;
                }
                if ( elseUnit == null )
                {
                    throw new RuntimeException (
                        "Could not find elseUnit for if statement " + stmt );
                }
                thenEdge = ig.findEdge ( stmt, thenUnit );
                elseEdge = ig.findEdge ( stmt, elseUnit );
            }
            else
            {
                // A single successor means the jump target and the fall-through are the same unit,
                // so both branches lead to it.
                final Unit thenUnit = succs.get ( 0 );
                final Unit elseUnit = succs.get ( 0 );
                thenEdge = ig.findEdge ( stmt, thenUnit );

                // create the edge for else
                elseEdge = new Edge ( stmt, elseUnit );
                // A second Edge object to the same unit is added to the graph so the condition and
                // its negation can be guarded by different edge constants. A false result from
                // addEdge stops with an exception.
                if ( !ig.addEdge ( elseEdge, stmt, elseUnit ) )
                {
                    throw new RuntimeException ( "Could not add else edge" );
                }
            }

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // Example: for if x < 5 goto L, the then edge constant implies x < 5 and the else edge
            // constant implies not (x < 5).
            cond = ctx.mkImplies ( ctx.mkBoolConst ( thenEdge.getEdgeName () ), cond );
            notCond = ctx.mkImplies ( ctx.mkBoolConst ( elseEdge.getEdgeName () ), notCond );
            final Constraint c = new DataflowConstraint ( cond, cc );
            final Constraint d = new DataflowConstraint ( notCond, cc );
            thenEdge.addConstraint ( c );
            elseEdge.addConstraint ( d );

        }
        catch ( final Z3Exception e )
        {
            e.printStackTrace ();
        }
    }

    /**
     * Handles a statement whose right side is an AddExpr over bit-vectors. It asserts left = right
     * and that the first addend is unsigned below the configured scope of the left side's type.
     * Both go into one conjunction under the edge constant. The right operand must be an AddExpr
     * and both sides bit-vectors, or the casts throw.
     */
    @Override
    public void caseNaturalStmt ( final NaturalStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();
            final BitVecExpr le = (BitVecExpr) javaVsw.convert ( stmt.getLeftOp () );
            final BitVecExpr re = (BitVecExpr) javaVsw.convert ( stmt.getRightOp () );
            BoolExpr assertion = ctx.mkEq ( le, re );

            // The first addend of the right side is the value being increased.
            final BitVecExpr old =
                (BitVecExpr) javaVsw.convert ( ( (AddExpr) stmt.getRightOp () ).getOp1 () );
            // The scope is looked up by the left side's type name and made into a bit-vector
            // constant of the left side's width.
            final int scope = config.getScope ( stmt.getLeftOp ().getType ().toString () );
            final BitVecExpr ac = ctx.mkBV ( scope, le.getSortSize () );
            // Example: scope 4 at width 3 gives ac = 4, so old must be 0 to 3 unsigned. With a
            // second addend of 1, the left side then lies in 1 to 4 and cannot wrap, as 7 + 1
            // would to 0.
            final BoolExpr axiom = ctx.mkBVULT ( old, ac );

            final BoolExpr r2 =
                ctx.mkAnd ( new BoolExpr [] { assertion, axiom } );

            // Exactly one successor is required, or a RuntimeException propagates.
            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            if ( succs.size () != 1 )
            {
                throw new RuntimeException (
                    String.format ( "An AssignStmt should have one successor, %s", succs ) );
            }
            final Unit succUnit = succs.get ( 0 );
            final Edge edge = ig.findEdge ( stmt, succUnit );

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // The guarded formula is the conjunction r2, not only the equation.
            assertion = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), r2 );
            final Constraint c = new DataflowConstraint ( assertion, cc );
            edge.addConstraint ( c );
        }
        catch ( final Z3Exception e )
        {
            e.printStackTrace ();
        }
    }

    /**
     * Adds the negation of the statement's expression as a SwapconditionConstraint on the outgoing
     * edge, guarded by that edge's constant. In Validation run mode, the negation also implies the
     * equalities built by conjunctMoreExpres from getMoreLoopExprs.
     */
    @Override
    public void caseSwapCondStmt ( final SwapCondStmt stmt )
    {
        try
        {
            final JavaExprVisitor javaVsw = new JavaExprVisitor ();
            // Must convert to a Boolean, or the cast throws; the negation is what the edge
            // enforces.
            BoolExpr assertion = (BoolExpr) javaVsw.convert ( stmt.getExpr () );
            assertion = ctx.mkNot ( assertion );

            // Exactly one successor is required, or a RuntimeException propagates.
            final List <Unit> succs = cfg.getSuccsOf ( stmt );
            if ( succs.size () != 1 )
            {
                throw new RuntimeException (
                    String.format ( "An AssignStmt should have one successor, %s", succs ) );
            }
            final Unit succUnit = succs.get ( 0 );
            final Edge edge = ig.findEdge ( stmt, succUnit );

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            // Only in Validation mode: when the expression is false, the listed pairs must be
            // equal. In other modes the bare negation is used.
            if ( config.getRunMode ().equals ( InspectJRunMode.Validation ) )
            {
                final BoolExpr moreLoopExpr = conjunctMoreExpres ( stmt );
                assertion = ctx.mkImplies ( assertion, moreLoopExpr );
            }

            assertion = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), assertion );
            final Constraint c = new SwapconditionConstraint ( assertion, cc );
            edge.addConstraint ( c );

        }
        catch ( final Z3Exception e )
        {
            e.printStackTrace ();
        }
    }

    /**
     * Builds the conjunction of one equality per EqExpr of the statement's extra loop expressions,
     * starting from true, so an empty list yields true. Both operands must be Locals, or the cast
     * throws. Sorts come from the configured bit widths of the types involved. Value tables and
     * instance fields are compared as whole functions by quantified equality. Other locals are
     * compared as single constants, Boolean or bit-vector.
     */
    private BoolExpr conjunctMoreExpres ( final SwapCondStmt stmt )
    {
        BoolExpr r = ctx.mkTrue ();
        for ( final EqExpr expr : stmt.getMoreLoopExprs () )
        {
            final Local lhv = (Local) expr.getOp1 ();
            final Local rhv = (Local) expr.getOp2 ();
            // Value table: two state functions over (container, index), named by the two locals,
            // must agree on every pair.
            if ( lhv.getType () instanceof ValueTableType )
            {
                final Sort containerSort =
                    ctx.mkBitVecSort ( config.getBitWidth ( ( (ValueTableType) lhv.getType () )
                        .getContainerType ().toString () ) );
                final Sort elemSort =
                    ctx.mkBitVecSort ( config.getBitWidth ( ( (ValueTableType) lhv.getType () )
                        .getFieldType ().toString () ) );
                final Sort indexSort =
                    ctx.mkBitVecSort ( config.getBitWidth ( ( (ValueTableType) lhv.getType () )
                        .getIndexType ().toString () ) );

                final FuncDecl newfd =
                    ctx.mkFuncDecl ( lhv.getName (), new Sort [] { containerSort, indexSort },
                        elemSort );
                final FuncDecl oldfd =
                    ctx.mkFuncDecl ( rhv.getName (), new Sort [] { containerSort, indexSort },
                        elemSort );
                final Expr arg1 = ctx.mkConst ( "o", containerSort );
                final Expr arg2 = ctx.mkConst ( "i", indexSort );
                final BoolExpr body =
                    ctx.mkEq ( ctx.mkApp ( newfd, new Expr [] { arg1, arg2 } ),
                        ctx.mkApp ( oldfd, new Expr [] { arg1, arg2 } ) );
                final Quantifier e =
                    ctx.mkForall ( new Expr [] { arg1, arg2 }, body, 1, null, null, null, null );
                // The new conjunct goes in front: for expressions [a, b] the result is And(b,
                // And(a, true)).
                r = ctx.mkAnd ( new BoolExpr [] { e, r } );
            }
            else if ( lhv.getType () instanceof InstanceFieldType )
            {
                // Instance field: unary state functions from container to field value, equal on
                // every container.
                final Sort containerSort =
                    ctx.mkBitVecSort ( config.getBitWidth ( ( (InstanceFieldType) lhv.getType () )
                        .getContainerType ().toString () ) );
                final Sort elemSort =
                    ctx.mkBitVecSort ( config.getBitWidth ( ( (InstanceFieldType) lhv.getType () )
                        .getFieldType ().toString () ) );
                final FuncDecl lfd =
                    ctx.mkFuncDecl ( lhv.getName (), containerSort, elemSort );
                final FuncDecl rfd =
                    ctx.mkFuncDecl ( rhv.getName (), containerSort, elemSort );
                final Expr arg = ctx.mkConst ( "o", containerSort );
                final BoolExpr body =
                    ctx.mkEq ( ctx.mkApp ( lfd, new Expr [] { arg } ),
                        ctx.mkApp ( rfd, new Expr [] { arg } ) );
                final Quantifier e =
                    ctx.mkForall ( new Expr [] { arg }, body, 1, null, null, null, null );
                r = ctx.mkAnd ( new BoolExpr [] { e, r } );
            }
            else
            {

                Sort rsort;
                // Scalar local: a Boolean type becomes a Boolean constant, any other type a
                // bit-vector of its configured width.
                if ( lhv.getType () instanceof BooleanType )
                {
                    rsort = ctx.mkBoolSort ();
                }
                else
                {
                    rsort = ctx.mkBitVecSort ( config.getBitWidth ( lhv.getType ().toString () ) );
                }
                final Expr newl = ctx.mkConst ( lhv.getName (), rsort );
                final Expr oldl = ctx.mkConst ( rhv.getName (), rsort );
                final BoolExpr e = ctx.mkEq ( newl, oldl );
                r = ctx.mkAnd ( new BoolExpr [] { e, r } );
            }
        }
        return r;
    }

    @Override
    public void defaultCase ( final Object stmt )
    {
        // other statements produce no constraints
    }

    /**
     * Pairs the statement's defined values with its used values by position, def i with use i, and
     * asserts each pair equal on the statement's outgoing edge. The pairing needs at least as many
     * use boxes as def boxes. Each equality takes the same shape as in conjunctMoreExpres, but
     * each one is a separate guarded DataflowConstraint carrying the code position.
     */
    @Override
    public void caseMethodAssignableStmt ( final MethodAssignableStmt stmt )
    {

        try
        {
            final List <ValueBox> defBoxes = stmt.getDefBoxes ();
            final List <ValueBox> useBoxes = stmt.getUseBoxes ();

            // The edge comes from the graph's out-edges rather than from the CFG, and is the first
            // one the iterator returns; an empty set makes next() throw NoSuchElementException.
            final Edge edge = ig.getOutEdges ( stmt ).iterator ().next ();

            // get the line number of this statement
            final CodeCoordinateTag pt = (CodeCoordinateTag) stmt.getTag ( "CodeCoordinateTag" );
            CodeCoordinate cc = null;
            if ( pt != null )
            {
                cc = pt.getCodeCoordinate ();
            }

            if ( defBoxes.size () != 0 )
            {
                for ( int i = 0; i < defBoxes.size (); i++ )
                {
                    // Example: defs [x, y] with uses [x0, y0] give the constraints x = x0 and y =
                    // y0, each under the edge constant.
                    final Value lhs = defBoxes.get ( i ).getValue ();
                    final Value rhs = useBoxes.get ( i ).getValue ();

                    // Names come from toString of the values, whereas conjunctMoreExpres uses
                    // Local names.
                    if ( lhs.getType () instanceof ValueTableType )
                    {
                        final Sort containerSort =
                            ctx.mkBitVecSort ( config.getBitWidth ( ( (ValueTableType) lhs
                                .getType () ).getContainerType ().toString () ) );
                        final Sort elemSort =
                            ctx.mkBitVecSort ( config.getBitWidth ( ( (ValueTableType) lhs
                                .getType () ).getFieldType ().toString () ) );
                        final Sort indexSort =
                            ctx.mkBitVecSort ( config.getBitWidth ( ( (ValueTableType) lhs
                                .getType () ).getIndexType ().toString () ) );

                        final FuncDecl newfd =
                            ctx.mkFuncDecl ( lhs.toString (), new Sort [] { containerSort,
                                indexSort }, elemSort );
                        final FuncDecl oldfd =
                            ctx.mkFuncDecl ( rhs.toString (), new Sort [] { containerSort,
                                indexSort }, elemSort );
                        final Expr arg1 = ctx.mkConst ( "o", containerSort );
                        final Expr arg2 = ctx.mkConst ( "i", indexSort );
                        final BoolExpr body =
                            ctx.mkEq ( ctx.mkApp ( newfd, new Expr [] { arg1, arg2 } ),
                                ctx.mkApp ( oldfd, new Expr [] { arg1, arg2 } ) );
                        final Quantifier e =
                            ctx.mkForall ( new Expr [] { arg1, arg2 }, body, 1, null, null, null,
                                null );
                        final BoolExpr ae =
                            ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), e );
                        edge.addConstraint ( new DataflowConstraint ( ae, cc ) );
                    }
                    else if ( lhs.getType () instanceof InstanceFieldType )
                    {
                        final Sort containerSort =
                            ctx.mkBitVecSort ( config.getBitWidth ( ( (InstanceFieldType) lhs
                                .getType () ).getContainerType ().toString () ) );
                        final Sort elemSort =
                            ctx.mkBitVecSort ( config.getBitWidth ( ( (InstanceFieldType) lhs
                                .getType () ).getFieldType ().toString () ) );
                        final FuncDecl lfd =
                            ctx.mkFuncDecl ( lhs.toString (), containerSort, elemSort );
                        final FuncDecl rfd =
                            ctx.mkFuncDecl ( rhs.toString (), containerSort, elemSort );
                        final Expr arg = ctx.mkConst ( "o", containerSort );
                        final BoolExpr body =
                            ctx.mkEq ( ctx.mkApp ( lfd, new Expr [] { arg } ),
                                ctx.mkApp ( rfd, new Expr [] { arg } ) );
                        final Quantifier e =
                            ctx.mkForall ( new Expr [] { arg }, body, 1, null, null, null, null );
                        final BoolExpr ae =
                            ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), e );
                        edge.addConstraint ( new DataflowConstraint ( ae, cc ) );
                    }
                    else
                    {
                        // Boolean-typed values become Boolean constants, any other type a
                        // bit-vector of its configured width.
                        Sort rsort = null;
                        if ( lhs.getType () instanceof BooleanType )
                        {
                            rsort = ctx.mkBoolSort ();
                        }
                        else
                        {
                            rsort =
                                ctx.mkBitVecSort ( config.getBitWidth ( lhs.getType ().toString () ) );
                        }
                        final Expr newl = ctx.mkConst ( lhs.toString (), rsort );
                        final Expr oldl = ctx.mkConst ( rhs.toString (), rsort );
                        BoolExpr e = ctx.mkEq ( newl, oldl );
                        e = ctx.mkImplies ( ctx.mkBoolConst ( edge.getEdgeName () ), e );
                        edge.addConstraint ( new DataflowConstraint ( e, cc ) );
                    }
                }
            }
            else
            {
                // for the statement does not change any variable or field.
                // we need add a constant boolean expression to avoid
                // it is removed from the graph.
                edge.addConstraint ( new DataflowConstraint ( ctx.mkImplies (
                    ctx.mkBoolConst ( edge.getEdgeName () ), ctx.mkTrue () ), cc ) );
            }
        }
        catch ( final Z3Exception e )
        {
            // Only printed; equalities for earlier pairs remain on the edge and later pairs are
            // skipped.
            e.printStackTrace ();
        }
    }
}
