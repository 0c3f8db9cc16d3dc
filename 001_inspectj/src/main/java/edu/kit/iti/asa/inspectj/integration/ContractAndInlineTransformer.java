package edu.kit.iti.asa.inspectj.integration;

import edu.kit.iti.asa.inspectj.inline.MethodInliningTransformer;
import edu.kit.iti.asa.inspectj.linearization.SiteInliner;

import java.util.Collections;
import java.util.List;

import soot.SootMethod;
import soot.Unit;
import soot.jimple.Stmt;

/**
 * Method mode ContractAndInline: inlines call sites recursively like
 * {@link MethodInliningTransformer}, but a callee with a non-empty
 * postcondition is replaced by its contract.
 */
public class ContractAndInlineTransformer extends MethodInliningTransformer {

    private boolean hasContract(SootMethod method) {
        // A postcondition without JML expressions counts as no contract, so such a callee is
        // inlined.
        return MethodContracts.getPostCond(method) != null
                && !MethodContracts.getPostCond(method).getJExpression().isEmpty();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected List<Unit> inlineSite(SootMethod inlineeMethod, Stmt stmt, SootMethod container) {
        if (hasContract(inlineeMethod)) {
            // Contract sites get an empty option map, which inlineContractSite does not read.
            return SiteInliner.inlineContractSite(inlineeMethod, stmt, container, Collections.EMPTY_MAP);
        }
        return super.inlineSite(inlineeMethod, stmt, container);
    }

    /** the contract statements of callees with a contract are kept */
    @Override
    protected void removeAbstractInspectJStmts(SootMethod inlineeMethod) {
        // inlineContractSite looks up the callee's AssumeStmt, so it must stay in the body.
        if (!hasContract(inlineeMethod)) {
            super.removeAbstractInspectJStmts(inlineeMethod);
        }
    }
}
