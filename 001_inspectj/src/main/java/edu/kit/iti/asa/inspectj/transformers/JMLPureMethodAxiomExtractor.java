/*
 * Collects, for each pure method call found in a statement's JML specification expressions, a
 * signature carrying that method's precondition and postcondition specifications. extract walks
 * every expression with a visitor that records calls, including calls nested in receivers and
 * arguments. For each call it finds the owning JML source class and method by name and assembles
 * two IJProgramSpecification objects from the class invariants, non-null field facts and requires
 * or ensures clauses. The nested JMLUtil helpers do these lookups and swap raw null literals in
 * the gathered expressions for typed InspectJJmlNullLiteral nodes.
 */
package edu.kit.iti.asa.inspectj.transformers;

import edu.kit.iti.asa.inspectj.context.JMLPureMethodSignature;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.integration.ClassAndSpecLoader;
import edu.kit.iti.asa.inspectj.integration.IJProgramSpecification;
import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;
import edu.kit.iti.asa.inspectj.linearization.stmt.AbstractInspectJStmt;
import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlPureTraverseVisitor;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jmlspecs.checker.JmlClassDeclaration;
import org.jmlspecs.checker.JmlEnsuresClause;
import org.jmlspecs.checker.JmlGeneralSpecCase;
import org.jmlspecs.checker.JmlHeavyweightSpec;
import org.jmlspecs.checker.JmlInvariant;
import org.jmlspecs.checker.JmlMemberDeclaration;
import org.jmlspecs.checker.JmlOldExpression;
import org.jmlspecs.checker.JmlRequiresClause;
import org.jmlspecs.checker.JmlSourceClass;
import org.jmlspecs.checker.JmlSourceField;
import org.jmlspecs.checker.JmlSourceMethod;
import org.jmlspecs.checker.JmlSpecBodyClause;
import org.jmlspecs.checker.JmlSpecCase;
import org.multijava.mjc.CClass;
import org.multijava.mjc.CMethod;
import org.multijava.mjc.CNumericType;
import org.multijava.mjc.CSourceClass;
import org.multijava.mjc.CStdType;
import org.multijava.mjc.CType;
import org.multijava.mjc.JBinaryExpression;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JMethodCallExpression;
import org.multijava.mjc.JNullLiteral;
import org.multijava.mjc.JThisExpression;
import org.multijava.util.compiler.TokenReference;

public class JMLPureMethodAxiomExtractor {

    /**
     * Returns one signature per call occurrence in traversal order, so a call written twice yields
     * two entries and an outer call precedes the calls inside its receiver and arguments.
     */
    public static List<JMLPureMethodSignature> extract(final AbstractInspectJStmt stmt) {
        final List<JMLPureMethodSignature> sigs = new ArrayList<JMLPureMethodSignature>();
        List<JExpression> exprs = stmt.getSpecs().getJExpression();
        for (JExpression expr : exprs) {
            expr.accept(new JmlPureTraverseVisitor() {
                // Set only while the traversal is inside a \old expression, so calls found there
                // are tied to the mapped statement rather than the current one.
                boolean old = false;
                @Override
                public void visitJmlOldExpression(JmlOldExpression self) {
                    old = true;
                    self.specExpression().accept(this);
                    // Reset after the inner expression so that calls after the \old expression are
                    // again tied to the current statement.
                    old = false;
                }
                @Override
                public void visitMethodCallExpression(JMethodCallExpression self) {
                    String ident = self.ident();
                    // Numeric types collapse to one integer type name, so a call returning long or
                    // double records the same return type string as one returning int.
                    String returnType = JMLPureMethodAxiomExtractor.getCTypeString(self.getType());
                    List<String> argTypes = new ArrayList<String>();
                    for (JExpression e : self.args()) {
                        argTypes.add(JMLPureMethodAxiomExtractor.getCTypeString(e.getType()));
                    }
                    // A call without an explicit receiver records a null receiver type.
                    String receiverType = self.prefix() == null ? null : JMLPureMethodAxiomExtractor.getCTypeString(self.prefix().getType());
                    CClass cclass = self.method().owner();
                    JmlSourceClass jmlsc = null;
                    // The owner is matched by comparing string forms with the parsed classes; the
                    // loop does not break, so the last matching class wins and jmlsc stays null
                    // when none match.
                    for (CSourceClass csc : ClassAndSpecLoader.jmlparser.getClasses()) {
                        if (csc instanceof JmlSourceClass && csc.toString().equals(cclass.toString())) {
                            jmlsc = (JmlSourceClass) csc;
                        }
                    }
                    // The method is resolved by name alone, so among overloads the first one
                    // reported by getAllMethods is used.
                    JmlSourceMethod jmlsm = JMLUtil.findJmlSourceMethod(jmlsc, ident);
                    IJProgramSpecification preSpec = findPreSpecification(jmlsm, jmlsc);
                    IJProgramSpecification postSpec = findPostSpecification(jmlsm, jmlsc);
                    if (old) {
                        // Inside \old the signature is bound to the statement that stmt maps to,
                        // for example the pre-state statement of a call.
                        AbstractInspectJStmt oldStmt = stmt.getMappedStmt();
                        JMLPureMethodSignature sig = JMLPureMethodSignature.createJmlPureMethodSignature(jmlsm, ident, receiverType, returnType, argTypes, preSpec, postSpec, oldStmt);
                        sigs.add(sig);
                    } else {
                        JMLPureMethodSignature sig = JMLPureMethodSignature.createJmlPureMethodSignature(jmlsm, ident, receiverType, returnType, argTypes, preSpec, postSpec, stmt);
                        sigs.add(sig);
                    }
                    // pure calls in the prefix or the arguments need their axioms too
                    if (self.prefix() != null) {
                        self.prefix().accept(this);
                    }
                    for (JExpression e : self.args()) {
                        e.accept(this);
                    }
                }
            });
        }
        return sigs;
    }

    /**
     * Builds the post-state specification; helper and static methods get no class or field
     * invariants, so only their ensures clauses remain.
     */
    private static IJProgramSpecification findPostSpecification(JmlSourceMethod jmlsm, JmlSourceClass jmlsc) {
        List<JExpression> classInvariants = JMLUtil.isHelper(jmlsm) || JMLUtil.isStatic(jmlsm) ? Collections.<JExpression>emptyList() : JMLUtil.findJmlClassInvariants(jmlsc);
        List<JExpression> fieldInvariants = JMLUtil.isHelper(jmlsm) || JMLUtil.isStatic(jmlsm) ? Collections.<JExpression>emptyList() : JMLUtil.findJmlFieldInvariants(jmlsc);
        List<JExpression> postConditions = JMLUtil.findJmlMethodPostConditions(jmlsm);
        return new IJProgramSpecification(classInvariants, fieldInvariants, postConditions, Collections.<JExpression> emptyList());
    }
    
    /**
     * Mirrors findPostSpecification but takes requires clauses, applying the same helper and
     * static exclusion of invariants.
     */
    private static IJProgramSpecification findPreSpecification(JmlSourceMethod jmlsm, JmlSourceClass jmlsc) {
        List<JExpression> classInvariants = JMLUtil.isHelper(jmlsm) || JMLUtil.isStatic(jmlsm) ? Collections.<JExpression>emptyList() : JMLUtil.findJmlClassInvariants(jmlsc);
        List<JExpression> fieldInvariants = JMLUtil.isHelper(jmlsm) || JMLUtil.isStatic(jmlsm) ? Collections.<JExpression>emptyList() : JMLUtil.findJmlFieldInvariants(jmlsc);
        List<JExpression> preConditions = JMLUtil.findJmlMethodPreConditions(jmlsm);
        return new IJProgramSpecification(classInvariants, fieldInvariants, preConditions, Collections.<JExpression> emptyList());
    }
    
    /**
     * Used for return, argument and receiver types alike, so all three share the collapse of
     * numeric types to one integer name.
     */
    private static String getCTypeString(CType ctype) {
        if(ctype instanceof CNumericType) {
            return CStdType.Integer.toString();
        }
        return Names.typeName(ctype);
    }

    /**
     * Helpers for looking up JML specifications of classes and methods.
     */
    static class JMLUtil {
        
        /**
         * Collects the predicate expression of each combined invariant of the class, after which
         * null literals are replaced with typed ones.
         */
        private static List<JExpression> findJmlClassInvariants(JmlSourceClass jmlsc) {
            JmlMemberDeclaration ast = jmlsc.getAST();
            if (ast instanceof JmlClassDeclaration) {
                List<JExpression> exps = new ArrayList<JExpression>();
                for (JmlInvariant inv : ((JmlClassDeclaration) ast).combinedInvariants()) {
                    exps.add(inv.predicate().specExpression().expression());
                }
                updateJNullLiteralToInspectJNullLiteral(exps);
                return exps;
            } else {
                // Any AST other than a class declaration is rejected, with its string form as the
                // message.
                throw new UnsupportedOperationException(ast.stringRepresentation());
            }
        }

        /**
         * Produces one equality expression per field declared non-null, comparing the field read
         * through this with a null literal, so callers can treat non-null declarations like extra
         * invariants.
         */
        private static List<JExpression> findJmlFieldInvariants(JmlSourceClass jmlsc) {
            List<JExpression> fields = new ArrayList<JExpression>();
            for (Object o : jmlsc.fields()) {
                if (o instanceof JmlSourceField) {
                    JmlSourceField jmlField = (JmlSourceField) o;
                    if (jmlField.isDeclaredNonNull()) {
                        // The synthetic this and field-access nodes carry no source position and
                        // get field and type set by hand, because they are built outside the
                        // parser.
                        JThisExpression te = new JThisExpression(TokenReference.NO_REF, jmlField.owner());
                        JClassFieldExpression cf = new JClassFieldExpression(TokenReference.NO_REF, te, jmlField.getIdent());
                        cf.setField(jmlField.getField());
                        cf.setType(jmlField.getType());
                        // The operator is given as code 19, and the null literal here is replaced
                        // by the typed literal in the pass after the loop.
                        fields.add(new JEqualityExpression(
                                TokenReference.NO_REF,
                                19,
                                cf,
                                new JNullLiteral(TokenReference.NO_REF)
                                ));
                    }
                }
            }
            updateJNullLiteralToInspectJNullLiteral(fields);
            return fields;
        }

        static List<JExpression> findJmlMethodPostConditions(JmlSourceMethod jmlsm) {
            List<JExpression> results = new ArrayList<JExpression>();
            // A method without a combined specification contributes no postconditions and returns
            // an empty list.
            if (jmlsm.getAST().getCombinedSpecification() == null) {
                return results;
            }
            // Both plain general spec cases and heavyweight specs wrapping one are scanned; only
            // ensures clauses inside a spec body are taken, and other clause kinds are skipped.
            for (JmlSpecCase c : jmlsm.getAST().getCombinedSpecification().specCases()) {
                if (c instanceof JmlGeneralSpecCase) {
                    JmlGeneralSpecCase nc = (JmlGeneralSpecCase) c;
                    if (nc.hasSpecBody()) {
                        for (JmlSpecBodyClause clause : nc.specBody().specClauses()) {
                            if (clause instanceof JmlEnsuresClause) {
                                results.add(((JmlEnsuresClause) clause).predOrNot().specExpression().expression());
                            }
                        }
                    }
                } else if (c instanceof JmlHeavyweightSpec) {
                    JmlHeavyweightSpec hc = (JmlHeavyweightSpec) c;
                    JmlGeneralSpecCase nc = hc.specCase();
                    if (nc.hasSpecBody()) {
                        for (JmlSpecBodyClause clause : nc.specBody().specClauses()) {
                            if (clause instanceof JmlEnsuresClause) {
                                results.add(((JmlEnsuresClause) clause).predOrNot().specExpression().expression());
                            }
                        }
                    }
                }
            }
            updateJNullLiteralToInspectJNullLiteral(results);
            return results;
        }

        static List<JExpression> findJmlMethodPreConditions(JmlSourceMethod jmlsm) {
            List<JExpression> results = new ArrayList<JExpression>();
            // A method without a combined specification has no preconditions, so an empty list is
            // returned.
            if (jmlsm.getAST().getCombinedSpecification() == null) {
                return results;
            }
            // Requires clauses come from the spec header of plain or heavyweight cases; unlike the
            // postcondition path, the spec expression itself is added rather than its inner
            // expression.
            for (JmlSpecCase c : jmlsm.getAST().getCombinedSpecification().specCases()) {
                if (c instanceof JmlGeneralSpecCase) {
                    JmlGeneralSpecCase nc = (JmlGeneralSpecCase) c;
                    if (nc.hasSpecHeader()) {
                        for (JmlRequiresClause rc : nc.specHeader()) {
                            results.add(rc.predOrNot().specExpression());
                        }
                    }
                } else if (c instanceof JmlHeavyweightSpec) {
                    JmlHeavyweightSpec hc = (JmlHeavyweightSpec) c;
                    JmlGeneralSpecCase nc = hc.specCase();
                    if (nc.hasSpecHeader()) {
                        for (JmlRequiresClause rc : nc.specHeader()) {
                            results.add(rc.predOrNot().specExpression());
                        }
                    }
                }
            }
            updateJNullLiteralToInspectJNullLiteral(results);
            return results;
        }

        /**
         * Throws InspectJException when no JML source method of the given name exists, so callers
         * never receive null from here.
         */
        public static JmlSourceMethod findJmlSourceMethod(JmlSourceClass jmlsc, String name) {
            JmlSourceMethod result = null;
            ArrayList<CMethod> cmethods = new ArrayList<CMethod>();
            // getAllMethods fills the supplied list, which is why it is created empty first.
            jmlsc.getAllMethods(cmethods);
            for (CMethod cmethod : cmethods) {
                if (cmethod instanceof JmlSourceMethod && cmethod.ident().equals(name)) {
                    result = (JmlSourceMethod) cmethod;
                    break;
                }
            }
            if (result == null)
                throw new InspectJException(String.format("cannot find JML method %s", name));
            return result;
        }

        static boolean isHelper(JmlSourceMethod jmlsm) {
            // 33554432L is the helper modifier bit
            if ((jmlsm.modifiers() & 33554432L) != 0) {
                return true;
            }
            return false;
        }
        
        static boolean isStatic(JmlSourceMethod jmlsm) {
            return jmlsm.isStatic();
        }

        /**
         * Replaces, in place, a null literal operand of every binary expression with an
         * InspectJJmlNullLiteral typed as the opposite operand; for example in field == null with
         * field of type Foo the right side becomes a null literal of type Foo.
         */
        private static void updateJNullLiteralToInspectJNullLiteral(List<JExpression> exps) {
            for (JExpression expr : exps) {
                expr.accept(new JmlPureTraverseVisitor() {
                    @Override
                    public void visitBinaryExpression(JBinaryExpression self, String op) {
                        // The left operand is checked first, so when both sides are null literals
                        // only the left one is replaced, taking the raw right literal's type.
                        if (self.left() instanceof JNullLiteral) {
                            InspectJJmlNullLiteral lit = new InspectJJmlNullLiteral(self.getTokenReference(), self.right().getType());
                            self.setLeft(lit);
                        } else if (self.right() instanceof JNullLiteral) {
                            InspectJJmlNullLiteral lit = new InspectJJmlNullLiteral(self.getTokenReference(), self.left().getType());
                            self.setRight(lit);
                        }
                        // Children are visited after the swap, so nested binary expressions such
                        // as a && b == null are rewritten as well.
                        self.left().accept(this);
                        self.right().accept(this);
                    }
                });
            }
        }

    }


}
