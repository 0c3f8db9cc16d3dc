/*
 * Prepares one Java method and its JML specification for later checking: processJava rewrites the
 * method's Soot body, and processJML parses the JML sources and pulls out that method's requires
 * and ensures predicates. processJava inlines the method's call sites into it and then runs a
 * fixed chain of transformers on the same active body, keeping the result in body. processJML
 * reads the target class and method names from the InspectJConfigure singleton and stores the
 * predicate lists. The getters and getPreState/getPostState only return data after the matching
 * process method has run; before that they return or work on null.
 */
package edu.kit.iti.asa.inspectj.application.slicing.validation;

import edu.kit.iti.asa.inspectj.SimplifyLocalsTransformer;
import edu.kit.iti.asa.inspectj.Validation;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.exceptions.InspectJException;
import edu.kit.iti.asa.inspectj.integration.InspectJJmlNullLiteral;
import edu.kit.iti.asa.inspectj.linearization.LocalNameStandardizer;
import edu.kit.iti.asa.inspectj.linearization.SiteInliner;
import edu.kit.iti.asa.inspectj.linearization.transform.ArrayTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.LoadStoreStmtTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.NewStmtTransformer;
import edu.kit.iti.asa.inspectj.linearization.transform.UniqueNameTransformer;
import edu.kit.iti.asa.inspectj.linearization.visitor.jml.JmlPureTraverseVisitor;
import edu.kit.iti.asa.inspectj.util.Names;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.jmlspecs.checker.JmlClassDeclaration;
import org.jmlspecs.checker.JmlEnsuresClause;
import org.jmlspecs.checker.JmlGeneralSpecCase;
import org.jmlspecs.checker.JmlHeavyweightSpec;
import org.jmlspecs.checker.JmlInvariant;
import org.jmlspecs.checker.JmlMemberDeclaration;
import org.jmlspecs.checker.JmlOptions;
import org.jmlspecs.checker.JmlRequiresClause;
import org.jmlspecs.checker.JmlSourceClass;
import org.jmlspecs.checker.JmlSourceField;
import org.jmlspecs.checker.JmlSourceMethod;
import org.jmlspecs.checker.JmlSpecBodyClause;
import org.jmlspecs.checker.JmlSpecCase;
import org.jmlspecs.checker.Main;
import org.multijava.mjc.CMethod;
import org.multijava.mjc.CSourceClass;
import org.multijava.mjc.JBinaryExpression;
import org.multijava.mjc.JClassFieldExpression;
import org.multijava.mjc.JEqualityExpression;
import org.multijava.mjc.JExpression;
import org.multijava.mjc.JNullLiteral;
import org.multijava.mjc.JThisExpression;
import org.multijava.util.compiler.TokenReference;

import soot.Body;
import soot.Local;
import soot.SootClass;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.JimpleBody;
import soot.jimple.Stmt;

public class Preprocessor
{

    /**
     * Set only at the end of processJava; getPreState and getPostState dereference it, so calling
     * them before processJava fails with a NullPointerException.
     */
    private Body body = null;
    /**
     * Filled by processJML as the method's requires predicates, with null literals already
     * rewritten; null until then.
     */
    private List<JExpression> preConditions = null;
    /**
     * Filled by processJML as the method's ensures predicates, with null literals already
     * rewritten; null until then.
     */
    private List<JExpression> postConditions = null;


    public void processJava(SootClass sClass, SootMethod sMethod)
    {

        //inline all method call sites, not counting library methods
        Stack<String> currentFiles = new Stack<String>();
        Stack<Integer> currentLines = new Stack<Integer>();
        // A snapshot iterator walks a copy of the unit list, so units that SiteInliner inserts
        // while inlining do not disturb this loop; fresh stacks start the file and line call chain
        // empty.
        inline(sMethod.retrieveActiveBody().getUnits().snapshotIterator(), sMethod, currentFiles, currentLines);

        // Every transformer below takes the body from retrieveActiveBody and changes it in place,
        // so each one sees the previous one's output and the order of these calls is the order of
        // rewriting.
        new LocalNameStandardizer().transform(sMethod.retrieveActiveBody());

        // remove Arrays
        (new LoadStoreStmtTransformer()).transform(sMethod.retrieveActiveBody());
        (new ArrayTransformer()).transform(sMethod.retrieveActiveBody());
        // transform new to invoke
        (new NewStmtTransformer()).transform(sMethod.retrieveActiveBody());

        (new ValidationStaticLoopUnrollerTransformer()).transform(sMethod.retrieveActiveBody());

        (new UniqueNameTransformer()).transform(sMethod.retrieveActiveBody());
        (new SimplifyLocalsTransformer()).transform(sMethod.retrieveActiveBody());

        // Validation receives the body both in its constructor and in transform.
        Validation vn=new Validation(sMethod.retrieveActiveBody());
        vn.transform(sMethod.retrieveActiveBody());

        // The body is read back after the last transformer, so it holds every rewrite above.
        body = sMethod.retrieveActiveBody();

    }


    public SootMethod cloneEntryMethod(SootMethod oldMethod, String suffix)
    {

        SootClass sc = oldMethod.getDeclaringClass();

        // The clone keeps the signature and gets the name joined with an underscore; for example
        // oldMethod "foo" with suffix "v1" yields "foo_v1".
        SootMethod newMethod=new SootMethod(oldMethod.getName()+"_"+suffix, oldMethod.getParameterTypes(),
                oldMethod.getReturnType(),
                oldMethod.getModifiers(),
                oldMethod.getExceptions());

        sc.addMethod(newMethod);

        // A new Jimple body is created for the clone and filled from the old active body, so the
        // clone's statements are separate from the old method's.
        JimpleBody body = Jimple.v().newBody(newMethod);
        body.importBodyContentsFrom(oldMethod.retrieveActiveBody());
        newMethod.setActiveBody(body);

        return  newMethod;
    }

    public void processJML()
    {
        final InspectJConfigure config = InspectJConfigure.getInstance();
        final Main jmlParser = new Main();
        final JmlOptions options = new JmlOptions("jml");
        options.set_Quiet(true);
        options.set_keepGoing(false);
        // The source path comes from the first configured JML source, so getJmlSources must return
        // at least one entry.
        options.set_sourcepath(config.getJmlSources()[0]);
        options.set_defaultNonNull(true);
        options.set_purity(true);


        String[] classNameArray = config.getJmlSources();

        // All configured sources are parsed in one run; the parsed classes are then looked up by
        // name through jmlParser.getClasses.
        jmlParser.run(classNameArray, options, null);


        final JmlSourceClass jmlsc = getJmlSourceClass(
                jmlParser, InspectJConfigure.getInstance().getClassName());
        JmlSourceMethod jmlsm = JMLUtil.finJmlSourceMethod(jmlsc,InspectJConfigure.getInstance().getMethodName() );

        // Invariants are only gathered for methods that are neither helper nor static; for those
        // kinds of method the list is empty and the check below cannot fail.
        List<JExpression> classInvariants = ((JMLUtil.isHelper(jmlsm)||JMLUtil.isStatic(jmlsm)) ?
                Collections.<JExpression>emptyList() :
                JMLUtil.findJmlClassInvariants(jmlsc));

        // Any class invariant found for an instance, non-helper method aborts processing with an
        // InspectJException.
        if(! classInvariants.isEmpty())
            throw new InspectJException("please change class invariants to methods specifications. \n" +
                    "Currently, we dont support class invariants.");

        // Each field declared non-null becomes a "this.f != null" predicate, so for an instance,
        // non-helper method any such field makes the check below throw.
        List<JExpression> fieldInvariants = ((JMLUtil.isHelper(jmlsm)||JMLUtil.isStatic(jmlsm)) ?
                Collections.<JExpression>emptyList() :
                JMLUtil.findJmlFieldInvariants(jmlsc));
        if(!fieldInvariants.isEmpty()) {
            throw new InspectJException("please change fields invariants to methods specifications. \n" +
                    "Currently, we dont support fields invariants.");
        }

        preConditions =JMLUtil.findJmlMethodPreConditions(jmlsm);

        postConditions = JMLUtil.findJmlMethodPostConditions(jmlsm);


        // Both lists are rewritten in place, so getPreConditions and getPostConditions return the
        // rewritten expressions.
        adoptInspectJJmlNullliteral(preConditions);
        adoptInspectJJmlNullliteral(postConditions);
    }

    //replace null literals in binary expressions with an InspectJJmlNullLiteral
    //typed after the other operand
    private void adoptInspectJJmlNullliteral(List<JExpression> expres){

        // Each top-level expression gets its own anonymous visitor; only binary expressions are
        // handled by this override.
        for(final JExpression expr: expres){
            expr.accept(new JmlPureTraverseVisitor(){
                @Override
                public void visitBinaryExpression(JBinaryExpression self,
                                                  String op) {
                    // Only one operand is replaced: if both are null literals, just the left one
                    // is rewritten, and it takes the type of the right null literal.
                    if(self.left() instanceof JNullLiteral) {
                        InspectJJmlNullLiteral lit = new InspectJJmlNullLiteral(self.getTokenReference(), self.right().getType());
                        self.setLeft(lit);
                    }else if(self.right() instanceof JNullLiteral){
                        InspectJJmlNullLiteral lit = new InspectJJmlNullLiteral(self.getTokenReference(), self.left().getType());
                        self.setRight(lit);
                    }

                    // The operands are visited after the replacement, so nested binary expressions
                    // such as "a == null && b != null" are rewritten at every level.
                    self.right().accept(this);
                    self.left().accept(this);
                }
            });
        }


    }

    /**
     * Inline all method call sites, except library methods
     *
     * @param stmtIt
     *            of all stmt to be checked
     * @param container
     *            method the call sites are inlined into
     * @param parentFiles
     *            current files of the container method
     * @param parentLines
     *            current lines of the container method
     */

    private void inline(Iterator<Unit> stmtIt, SootMethod container,
                        Stack<String> parentFiles, Stack<Integer> parentLines)
    {

        // Each call site found here is inlined and then the units it produced are scanned by a
        // recursive call, so calls inside inlined code are inlined as well.
        while (stmtIt.hasNext())
        {

            Stmt stmt = (Stmt) stmtIt.next();

            if (!stmt.containsInvokeExpr())
                continue;

            SootMethod inlineeMethod = stmt.getInvokeExpr().getMethod();

            // Calls to Java library classes stay as calls; only application methods are inlined.
            if (inlineeMethod.getDeclaringClass().isJavaLibraryClass())
                continue;


            // Every invoking statement that reaches this point must carry a CodeCoordinateTag,
            // otherwise pt is null and the next line throws.
            CodeCoordinateTag pt = (CodeCoordinateTag) (stmt.getTag("CodeCoordinateTag"));

            // The call site's file and line are pushed for the duration of this inlining and the
            // recursive call, and popped afterwards, so the stacks always mirror the current chain
            // of call sites.
            parentFiles.push(pt.getCodeCoordinate().getFilePath());
            parentLines.push(pt.getCodeCoordinate().getLineNum());

            List<Unit> newRangeUnits = SiteInliner.inlineSite(inlineeMethod,
                    stmt, container, parentFiles, parentLines);

            inline(newRangeUnits.iterator(), container, parentFiles,
                    parentLines);

            parentFiles.pop();
            parentLines.pop();

        }

    }

    private  JmlSourceClass getJmlSourceClass(Main jmlParser,
                                                    String name) {
        for (CSourceClass csc : jmlParser.getClasses()) {

            if (!(csc instanceof JmlSourceClass))
                continue;

            JmlSourceClass jmlsc = (JmlSourceClass) csc;

            // Path separators of both kinds become dots and the match ignores case; for example a
            // Java name "pkg/Foo" matches a configured name "pkg.foo", and the first matching
            // class wins.
            String jmlClassName = jmlsc.getJavaName()
                    .replace("/", ".").replace("\\", ".");
            if (jmlClassName.equalsIgnoreCase(name)) {
                return jmlsc;
            }
        }

        // Reached only when no parsed JML class matches the configured name.
        throw new InspectJException(String.format("cannot find JML class %s", name));
    }

    public Body getBody(){

        return  body;
    }

    public List<JExpression> getPreConditions(){
        return preConditions;
    }

    public List<JExpression> getPostConditions(){
        return postConditions;
    }

    public Map<String,Integer> getPreState(){

        Map<String, Integer> r = new HashMap<>();

        // A local counts as a pre-state variable when its numeric suffix is 0; its key is the name
        // up to the last underscore, so "x_0" gives the entry x to 0.
        for(Local l : body.getLocals()) {
            if(Names.suffixOf(l)==0)
                r.put(l.getName().substring(0, l.getName().lastIndexOf("_")), Names.suffixOf(l));
        }

        return r;
    }

    public  Map<String,Integer> getPostState() {
        Map<String, Integer> r = new HashMap<>();

        Map<String,Integer> pre= getPreState();

        // For each pre-state name the highest suffix among locals with that base name is kept; for
        // example locals x_0, x_1 and x_3 give x to 3.
        for(String s:pre.keySet()){
            int v=pre.get(s);

            for(Local l:body.getLocals()){

                // The base name is cut at the last underscore; a local name without one would make
                // substring(0, -1) throw.
                String orginName=l.getName().substring(0,l.getName().lastIndexOf("_"));
               if(s.equals(orginName)){
                   int vv=Names.suffixOf(l);
                   if(v<vv)
                       v=vv;
               }
            }
            r.put(s,v);
        }

        // The result entry is added after the loop with a fixed value of 1, so it overrides any
        // local whose base name is "@result".
        r.put("@result",1);

        return  r;
    }

    private static class JMLUtil{

        private static List<JExpression> findJmlFieldInvariants(JmlSourceClass jmlsc){

            List<JExpression> fields = new ArrayList<JExpression>();

            // Non-JML fields are skipped, and only fields declared non-null produce a predicate.
            for(Object field : jmlsc.fields()){
                if(!(field instanceof JmlSourceField))
                    continue;

                JmlSourceField jmlField =(JmlSourceField) field;
                if(!jmlField.isDeclaredNonNull())
                    continue;

                //this only works with non-static field:
                JThisExpression te = new JThisExpression(TokenReference.NO_REF, jmlField.owner());
                JClassFieldExpression cf = new JClassFieldExpression(TokenReference.NO_REF, te, jmlField.getIdent());
                cf.setField(jmlField.getField());
                cf.setType(jmlField.getType());
                // operator code 19: field != null
                fields.add( new JEqualityExpression(TokenReference.NO_REF, 19, cf, new JNullLiteral(TokenReference.NO_REF)));
            }
            return fields;
        }


        /**
         * Look for a jml method matching a java method name.
         *
         * @param jmlsc
         *            The current java/jml class.
         * @param name
         *            The current java method.
         * @return The matching jml method
         */
        public static JmlSourceMethod finJmlSourceMethod(JmlSourceClass jmlsc, String name) {
            // Methods are matched by name alone, so with overloads the first one that
            // getAllMethods lists is taken.
            JmlSourceMethod result = null;
            final ArrayList<CMethod> cmethods = new ArrayList<>();
            jmlsc.getAllMethods(cmethods);
            for (CMethod cmethod : cmethods) {
                if (!(cmethod instanceof JmlSourceMethod))
                    continue;
                if (cmethod.ident().equals(name)) {
                    result = (JmlSourceMethod) cmethod;
                    break;
                }
            }
            // An unknown method name aborts with an InspectJException instead of returning null.
            if (result == null) {
                throw new InspectJException(String.format(
                        "cannot find JML method %s", name));
            }
            return result;
        }

        private static List<JExpression> findJmlClassInvariants(
                JmlSourceClass jmlsc) {
            final JmlMemberDeclaration ast = jmlsc.getAST();
            // Only class declarations carry combined invariants; any other AST kind throws
            // UnsupportedOperationException with its string form.
            if (!(ast instanceof JmlClassDeclaration)) {
                throw new UnsupportedOperationException(ast.stringRepresentation());
            }
            List<JExpression> exps = new ArrayList<>();
            for (JmlInvariant inv : ((JmlClassDeclaration) ast)
                    .combinedInvariants()) {
                exps.add(inv.predicate().specExpression().expression());
            }

            return exps;
        }

        private static List<JExpression> findJmlMethodPreConditions(
                JmlSourceMethod jmlsm) {
            List<JExpression> results = new ArrayList<>();
            // A method without a combined specification has no preconditions, and an empty list is
            // returned.
            if (jmlsm.getAST().getCombinedSpecification() == null) {
                return results;
            }
            for (JmlSpecCase c : jmlsm.getAST().getCombinedSpecification()
                    .specCases()) {
                // Lightweight cases are read directly, while a heavyweight case wraps one general
                // case that is read the same way; requires clauses in both are taken from the spec
                // header.
                if (c instanceof JmlGeneralSpecCase) {
                    JmlGeneralSpecCase nc = (JmlGeneralSpecCase) c;
                    if (nc.hasSpecHeader()) {
                        for (JmlRequiresClause rc : nc.specHeader()) {
                            // Preconditions keep the spec expression itself, while postconditions
                            // below are unwrapped one level further with expression().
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
            return results;
        }

        /**
         * Mirrors findJmlMethodPreConditions, but walks each case's spec body and keeps only
         * ensures clauses, skipping every other kind of body clause.
         */
        private static List<JExpression> findJmlMethodPostConditions(
                JmlSourceMethod jmlsm) {
            List<JExpression> results = new ArrayList<>();

            // A method without a combined specification has no postconditions, and an empty list
            // is returned.
            if (jmlsm.getAST().getCombinedSpecification() == null) {
                return results;
            }

            for (JmlSpecCase c : jmlsm.getAST().getCombinedSpecification()
                    .specCases()) {
                if (c instanceof JmlGeneralSpecCase) {
                    JmlGeneralSpecCase nc = (JmlGeneralSpecCase) c;
                    if (nc.hasSpecBody()) {
                        for (JmlSpecBodyClause clause : nc.specBody().specClauses()) {
                            if (clause instanceof JmlEnsuresClause) {
                                results.add(((JmlEnsuresClause) clause)
                                        .predOrNot().specExpression()
                                        .expression());
                            }
                        }
                    }
                } else if (c instanceof JmlHeavyweightSpec) {
                    JmlHeavyweightSpec hc = (JmlHeavyweightSpec) c;
                    JmlGeneralSpecCase nc = hc.specCase();
                    if (nc.hasSpecBody()) {
                        for (JmlSpecBodyClause clause : nc.specBody().specClauses()) {
                            if (clause instanceof JmlEnsuresClause) {
                                results.add(((JmlEnsuresClause) clause)
                                        .predOrNot().specExpression()
                                        .expression());
                            }
                        }
                    }
                }
            }
            return results;
        }

        private static boolean isStatic(JmlSourceMethod jmlsm) {
            return jmlsm.isStatic();
        }

        /**
         * True when the modifier bit is set, whatever other modifiers are present.
         */
        private static boolean isHelper(JmlSourceMethod jmlsm) {
            // 33554432 is the helper modifier flag
            if ((jmlsm.modifiers() & 33554432L) != 0)
                return true;
            return false;
        }
        /**
         * Gathers every parsed class that is a JmlSourceClass in the parser's order and skips the
         * rest.
         */
        private static  ArrayList<JmlSourceClass> getJmlSourceClass(Main jmlParser) {
            final ArrayList<JmlSourceClass> jmlClasses = new ArrayList<JmlSourceClass>();

            for (CSourceClass csc : jmlParser.getClasses()) {
                if(!(csc instanceof  JmlSourceClass))
                    continue;
                jmlClasses.add((JmlSourceClass) csc);
            }

            return jmlClasses;
        }

    }
}
