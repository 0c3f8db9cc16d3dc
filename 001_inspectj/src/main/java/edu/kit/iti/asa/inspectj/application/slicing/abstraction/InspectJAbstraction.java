/*
 * Checks a method against its JML contract with Z3 and, when the check succeeds, finds which code
 * coordinates were not needed for the proof. run preprocesses the method body and its pre- and
 * postconditions, then translates them into constraints. It joins the preconditions, the program
 * constraints and the negated postcondition into one list and passes it to solving. On a
 * satisfiable result it builds a symbolic counterexample trace; on an unsatisfiable one it splits
 * labels into necessary and unnecessary ones and generates an abstracted program. solving reads
 * the ctx field, so run assigns that field before calling it.
 */
package edu.kit.iti.asa.inspectj.application.slicing.abstraction;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.Model;
import com.microsoft.z3.Solver;
import com.microsoft.z3.Status;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.application.AbstractInspectJEngine;
import edu.kit.iti.asa.inspectj.application.slicing.Result;
import edu.kit.iti.asa.inspectj.application.slicing.SMTPrinter;
import edu.kit.iti.asa.inspectj.application.slicing.Utility;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.Constraint;
import edu.kit.iti.asa.inspectj.application.slicing.smt.PostConstraint;
import edu.kit.iti.asa.inspectj.application.slicing.translate.Edge;
import edu.kit.iti.asa.inspectj.application.slicing.translate.Translator;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.visualization.GraphGenerator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import org.apache.commons.collections15.map.HashedMap;
import org.multijava.mjc.JExpression;

import soot.Body;

public class InspectJAbstraction extends AbstractInspectJEngine
{
    InspectJConfigure config = InspectJConfigure.getInstance();
    /**
     * Stays null until run assigns it just before solving, which dereferences it; the local ctx
     * declared in run shadows this field.
     */
    Context ctx = null;
    /**{@inheritDoc}*/
    @Override
    public void run()
    {
        long last = System.nanoTime();

        // phase 1 preprocess
        Logging.log(Level.INFO, "Preprocessing Java and JML");
        Preprocessor process = new Preprocessor();
        process.start();
        Body body = process.getBody();
        List<JExpression> preconditions = process.getPreConditions();
        List<JExpression> postconditions = process.getPostConditions();
        Map<String, Integer> preState = process.getPreState();
        Map<String, Integer> postState = process.getPostState();

        Logging.log(Level.INFO,String.format(" %s ms",
        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));

        // phase 2 translation
        last = System.nanoTime();
        Logging.log(Level.INFO,"translation ...");
        Translator trans = new Translator();
        List<Constraint> smtConstraints = trans.translateProgram(body);
        List<Constraint> smtPreSpecifications = trans.translateSpecifications(preconditions, preState, Collections.emptyMap());
        List<Constraint> smtPostSpecifications = trans.translateSpecifications(postconditions, preState, postState);

        Context ctx = InspectJConfigure.getInstance().getZ3Context();
        PostConstraint pc ;
        // With no postcondition the goal is the constant false, asserted without a label, so the
        // whole problem is unsatisfiable.
        if(smtPostSpecifications.isEmpty()){ // no ensures clause: ensures true, which holds
            pc = new PostConstraint(ctx.mkFalse(), null);
        }else if(smtPostSpecifications.size()!=1){
            // Negating a conjunction gives a disjunction of negations: ensures A and ensures B
            // become !A || !B. The combined goal takes the code coordinate of the first clause
            // only.
            BoolExpr negated = ctx.mkNot(smtPostSpecifications.get(0).getClause());
            for(int i =1 ;i<smtPostSpecifications.size();i++){
                BoolExpr negatedNext = ctx.mkNot(smtPostSpecifications.get(i).getClause());
                negated = ctx.mkOr(new BoolExpr[]{negated,negatedNext});
            }
            pc = new PostConstraint(negated,smtPostSpecifications.get(0).getCodeCoordinate());
        }else{
            BoolExpr negated = ctx.mkNot(smtPostSpecifications.get(0).getClause());
             pc =  new PostConstraint(negated,smtPostSpecifications.get(0).getCodeCoordinate());
        }
        // A model of preconditions, program and negated postcondition is a run that starts legal
        // but breaks the contract, so satisfiable means a counterexample exists.
        List<Constraint> constraints = new ArrayList<Constraint>();
        constraints.addAll(smtPreSpecifications);
        constraints.addAll(smtConstraints);
        constraints.add(pc);
        Logging.log(Level.INFO,String.format(" %s ms",
        TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));

        // phase 3 solving
        last = System.nanoTime();

        if(config.isDebug()){
            SMTPrinter printer = new SMTPrinter(constraints);
            // Written to the configured output folder under the working directory, as
            // abstraction_translation.smt2.
            String smt = System.getProperty("user.dir")+System.getProperty("file.separator")+InspectJConfigure.getInstance().getOutPut()
                    +System.getProperty("file.separator")+"abstraction_translation.smt2";
            printer.dumpSMT2File(smt);
        }
        Logging.log(Level.INFO,"abstraction ...");
        this.ctx = InspectJConfigure.getInstance().getZ3Context();
        // solving reverses this list in place, so every later use of constraints below sees the
        // reversed order.
        Result result = solving(constraints);
        if(result.isSatisfiable()){
            //counterexample
            System.out.println("A counterexample exists!");
            Model model = result.getModel();
            List<Constraint> cs = new ArrayList<Constraint>();
            List<Edge> edges = new ArrayList<Edge>();
            // cs and edges start empty and are handed on to findTheReason after this call.
            Utility.computeSymbolicTrace(model,constraints,trans.getComputationGraph(),cs,trans.getComputationGraph().getHead(),this.ctx,edges);
            Utility.findTheReason(model,edges,trans.getComputationGraph(),this.ctx,cs);
        }else if(result.isUnsatisfiable()){
            //successful verification
            Set<String> necessaryLabels = Utility.computeNecessaryLabelsFromUnsatcore(result.getUnsatcore());
            Utility.saveNecessaryLabels(necessaryLabels);
            Set<String> unnecessaryLabels = Utility.computeUnnecessaryLabels(constraints,necessaryLabels);
            // Defaults to the size of the unnecessary set; it is replaced by the count from
            // genAbstractedProgram only when some label is necessary.
            int unnum = unnecessaryLabels.size();
            if(!necessaryLabels.isEmpty()){
                Iterator it = necessaryLabels.iterator();
                unnum = Utility.genAbstractedProgram(unnecessaryLabels);
                while (it.hasNext()){
                    System.out.println(it.next());
                }
            }else{
                Utility.genAbstractedProgramSimple(unnecessaryLabels);
            }
            int totalLoc = unnecessaryLabels.size()+necessaryLabels.size();
            System.out.println("unnecessaryNum = " + unnum);
            // Unnecessary labels that unnum does not count are added to the necessary count. With
            // 3 necessary labels, 7 unnecessary ones and unnum = 5, this prints unnecessaryNum = 5
            // and necessaryNum = 3 + 2 = 5.
            System.out.println("necessaryNum = "+(necessaryLabels.size()+(unnecessaryLabels.size()-unnum)));
            // Uses the full unnecessary set rather than unnum: 7 of 10 labels gives 70.0. With no
            // labels, 0.0/0 prints NaN.
            System.out.println("unnecessary/total*100 := " + 100.0*unnecessaryLabels.size()/totalLoc);
        }
        else{
            // Reached when Z3 answers unknown, for example after a timeout, so only the solver's
            // reason is shown.
            System.out.print("ConstraintSolver result: ");
            System.out.println(result.getReasonUnknown());
        }
        long totaltime = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last);
        Logging.log(Level.INFO,String.format(" %s ms",
                totaltime));

        // phase 5 graph computation
        last = System.nanoTime();

        if (InspectJConfigure.getInstance().isDebug())
        {
            Logging.log(Level.INFO, "visualization ...");

            // The graph is drawn only in debug mode, after solving, from the method that owns the
            // body.
            GraphGenerator.create(body.getMethod());

            Logging.log(Level.INFO, String.format(" %s ms",
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - last)));
        }
    }
    /**
     * Asserts each constraint guarded by a Boolean label for its code coordinate, then checks with
     * every label assumed true. In the unsatisfiable case the unsat core names the coordinates the
     * proof used, and it can optionally be shrunk to fewer labels.
     */
    public Result solving(List<Constraint> constraints)
    {
        Collections.reverse(constraints);
        Solver solver = ctx.mkSolver();
        Map<String, BoolExpr> labelVars = new HashedMap<String,BoolExpr>();
        // LinkedHashMap keeps labels in first-seen order, and that order decides the sequence in
        // which the shrinking loop tries to drop labels.
        Map<String, List<BoolExpr>>  groupConstraints = new LinkedHashMap<>();
        for (Constraint c : constraints) {
            CodeCoordinate cc = c.getCodeCoordinate();
            BoolExpr expr = c.getClause();
            //constraints without a code coordinate are asserted without a label
            if(cc != null){
                String label = cc.toString();
                if(groupConstraints.containsKey(label)){
                    groupConstraints.get(label).add(expr);
                }else{
                    List<BoolExpr> list = new ArrayList<BoolExpr>();
                    list.add(expr);
                    groupConstraints.put(label,list);
                }

                // All constraints that share a coordinate share one label variable, so they are
                // switched on or off together.
                BoolExpr labelVar = labelVars.get(cc.toString());
                if (labelVar == null) {
                    labelVar = ctx.mkBoolConst(cc.toString());
                    labelVars.put(cc.toString(), labelVar);
                }

                // label => clause holds the clause only while the label is assumed true, so
                // leaving the label out of the assumptions disables the clause without removing
                // it.
                expr = ctx.mkImplies(labelVar, expr);
            }

            solver.add(expr);
        }

        // Every label is passed as an assumption, so an unsat core can contain only label
        // constants.
        Status status = solver.check(labelVars.values().toArray(new BoolExpr[labelVars.values().size()]));

        if (status == Status.SATISFIABLE)
            return new Result(true, false, false, solver.getModel(), null, null);
        else if(status == Status.UNSATISFIABLE){
            Expr[] unsatcore = solver.getUnsatCore();
            if(config.isOptimizeUnsatCore()){
                // Labels missing from the first core are taken as droppable from the start.
                Set<String> unnecessaryLabels = getInitialUnnecesaryLabels(unsatcore,groupConstraints);
                BoolExpr[] assertions = null;
                // Deletion-based shrinking: each remaining label is removed along with the labels
                // already dropped, and the check runs again. If it is still unsatisfiable, the
                // label is dropped and the core is replaced. For labels a, b and c: if checking b
                // and c is unsat, a is dropped; if checking c alone is then sat, b is kept.
                for(String label : groupConstraints.keySet()) {
                    if(unnecessaryLabels.contains(label)){
                        continue;
                    }else{
                        List<String> toSolvedLabels = new ArrayList<>(groupConstraints.keySet());
                        toSolvedLabels.remove(label);
                        toSolvedLabels.removeAll(unnecessaryLabels);
                        List<BoolExpr> toSolvedExprs = new ArrayList<>();
                        for(String s:toSolvedLabels){
                            toSolvedExprs.add(labelVars.get(s));
                        }
                        Status toSolvedStatus = solver.check(toSolvedExprs.toArray(new BoolExpr[toSolvedExprs.size()]));
                        if(toSolvedStatus == Status.UNSATISFIABLE){
                            unsatcore = solver.getUnsatCore();
                            unnecessaryLabels.add(label);
                            assertions = solver.getAssertions();
                        }
                    }
                }
            }
            // The core returned is the one from the last unsatisfiable check, which is the
            // smallest the loop found.
            return new Result(false, true, false, null, unsatcore, null);
        }
        else
            return new Result(false, false, true, null, null, solver.getReasonUnknown());
    }

    /**
     * Matches core entries to labels by comparing each entry's S-expression text with the
     * coordinate strings used to name the label constants. It returns every group label that is
     * not in the core.
     */
    private Set<String> getInitialUnnecesaryLabels(Expr[] unsatcore, Map<String, List<BoolExpr>> groupConstraints) {
        Set<String> unnecessaryLabels = new HashSet<>();
        Set<String> ucs = new HashSet<>();
        for(Expr e:Arrays.asList(unsatcore)){
            ucs.add(e.getSExpr());
        }
        for(String label : groupConstraints.keySet()){
            if(!ucs.contains(label)){
                unnecessaryLabels.add(label);
            }
        }
        return unnecessaryLabels;
    }
}
