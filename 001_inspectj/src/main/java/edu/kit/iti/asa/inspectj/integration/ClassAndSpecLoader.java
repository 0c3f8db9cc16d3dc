/*
 * Loads the configured class into Soot, collects the methods reachable from the configured method,
 * and rewrites their bodies. It then parses the configured JML sources with the JML checker and
 * attaches each JML class's specifications to the matching referenced Soot methods. process runs
 * the full chain of body transformers and publishes the parser in jmlparser.
 * computeLoopBoundProcess only qualifies names and integrates specs. The static sc and originSC
 * fields are shared by all instances: only the first load goes through Soot, and later calls reuse
 * the loaded class.
 */
package edu.kit.iti.asa.inspectj.integration;

import edu.kit.iti.asa.inspectj.StaticFieldOptimalTransformer;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.ReferredMethodsFinder;
import edu.kit.iti.asa.inspectj.linearization.transform.QualifyNameTransformer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

import org.jmlspecs.checker.JmlOptions;
import org.jmlspecs.checker.JmlSourceClass;
import org.jmlspecs.checker.Main;
import org.multijava.mjc.CSourceClass;

import soot.PhaseOptions;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.options.Options;

public class ClassAndSpecLoader {

    /**
     * Parser from the last process call, kept static so other code can reach the parsed JML
     * classes.
     */
    public static Main jmlparser;
    /**
     * The class loaded first. Whenever sc is already set, it is restored from this field instead
     * of being loaded again.
     */
    static SootClass originSC;
    static SootClass sc;

    private SootMethod computeBoundloadJava() {

        InspectJConfigure config = InspectJConfigure.getInstance();

        Options sootOptions = Options.v();
        sootOptions.set_app(true);
        sootOptions.set_keep_line_number(true);
        sootOptions.set_soot_classpath(System.getProperty("java.class.path"));
        sootOptions.set_prepend_classpath(true);
        sootOptions.set_exclude(Collections.singletonList("jdk.*"));

        // Only the first call loads the class and the necessary classes. Later calls reuse
        // originSC, while the options above are still set each time.
        if (sc != null) sc = originSC;
        else {
            sc = Scene.v().loadClassAndSupport(config.getClassName());
            sc.setApplicationClass();
            Scene.v().loadNecessaryClasses();
            originSC = sc;
        }

        return sc.getMethodByName(config.getMethodName());
    }

    public SootClass computeLoopBoundProcess() {
        SootMethod sm = computeBoundloadJava();

        // Reachability starts from the method with the configured name in the declaring class, not
        // from sm directly.
        Set<SootMethod> referedMethods = Util.findReferedMethods(sm.getDeclaringClass());
        new QualifyNameTransformer().run(sc, referedMethods);

        Main jmlParser = loadSpec();
        integrateJavaSpec(jmlParser, referedMethods);
        return sm.getDeclaringClass();
    }

    /**
     * Keeps only the parser's classes that are JML source classes and drops other source classes.
     */
    private ArrayList<JmlSourceClass> getJmlSourceClass(Main jmlParser) {
        ArrayList<JmlSourceClass> jmlClasses = new ArrayList<JmlSourceClass>();
        for (CSourceClass cSourceClass : jmlParser.getClasses())
            if (cSourceClass instanceof JmlSourceClass) jmlClasses.add((JmlSourceClass) cSourceClass);
        return jmlClasses;
    }

    private void integrateJavaSpec(Main jmlParser, Set<SootMethod> referedMethods) {
        ArrayList<JmlSourceClass> jmlSourceClasses = getJmlSourceClass(jmlParser);
        for (JmlSourceClass jmlsc: jmlSourceClasses) {

            // The JML name uses path separators, which are turned into dots to match Soot's
            // qualified names. JML classes with no matching application class are skipped.
            SootClass sc = Util.findSootClassByName(jmlsc.getJavaName().replace("/", ".").replace("\\", "."));
            if (sc == null)
                continue;

            // Only methods reached from the entry method get specifications, each through a fresh
            // transformer bound to this JML class.
            for (SootMethod sm : sc.getMethods()) {
                if (referedMethods.contains(sm)) {
                    JmlSpecToSootTransformer transformer = new JmlSpecToSootTransformer(jmlsc);
                    transformer.transform(sm.retrieveActiveBody());
                }
            }
        }
    }

    private SootClass loadJava() {

        InspectJConfigure config = InspectJConfigure.getInstance();
        // use original names which indicate names from Java byte code
        PhaseOptions.v().setPhaseOption("jb", "use-original-names:true");

        Options sootOptions = Options.v();
        sootOptions.set_app(true);
        sootOptions.set_keep_line_number(true);
        sootOptions.set_soot_classpath(System.getProperty("java.class.path"));
        sootOptions.set_prepend_classpath(true);
        sootOptions.set_exclude(Collections.singletonList("jdk.*"));
        // Unlike computeBoundloadJava, this path also keeps original local names and sets an
        // output directory.
        sootOptions.set_output_dir("InspectJOutput");

        if (sc !=null) sc = originSC;
        else {
        sc = Scene.v().loadClassAndSupport(config.getClassName());
        sc.setApplicationClass();
        Scene.v().loadNecessaryClasses();
        originSC = sc;
        }
        return sc;
    }

    /**
     * The first configured JML source doubles as the source path, so an empty source array fails
     * here. Parsing stops at the first error, treats references as non-null by default, and checks
     * purity.
     */
    private Main loadSpec() {
        InspectJConfigure config = InspectJConfigure.getInstance();
        Main jmlParser = new Main();
        JmlOptions options = new JmlOptions("jml");
        options.set_Quiet(true);
        options.set_keepGoing(false);
        options.set_sourcepath(config.getJmlSources()[0]);
        options.set_defaultNonNull(true);

        // Purity check
        options.set_purity(true);

        String[] classNameArray = config.getJmlSources();
        jmlParser.run(classNameArray, options, null);
        return jmlParser;
    }

    /**
     * Body transformers run in a fixed order over the referenced methods: null types, native
     * methods, static fields, then name qualification. Specifications are integrated last, into
     * the bodies these have already rewritten.
     */
    public SootClass process() {
        SootClass sc = loadJava();

        Set<SootMethod> referedMethods = Util.findReferedMethods(sc);

        NullTypeReplacementTransformer nulltypeTransformer = new NullTypeReplacementTransformer();
        nulltypeTransformer.run(referedMethods);

        NativeMethodsReplacementTransformer nativeMethodTransformer = new NativeMethodsReplacementTransformer();
        nativeMethodTransformer.run(referedMethods);

        StaticFieldOptimalTransformer optTransformer = new StaticFieldOptimalTransformer();
        optTransformer.run(referedMethods);

        QualifyNameTransformer qualifyNameTransformer = new QualifyNameTransformer();
        qualifyNameTransformer.run(sc, referedMethods);

        Main jmlParser = loadSpec();
        jmlparser = jmlParser;
        integrateJavaSpec(jmlParser, referedMethods);
        return sc;
    }

    private static class Util {
        /**
         * Returns the finder's visited set unfiltered. The inlining transformers remove the target
         * method from such a set themselves.
         */
        private static Set<SootMethod> findReferedMethods(SootClass entryclass) {
            String methodName = InspectJConfigure.getInstance().getMethodName();
            SootMethod sMethod = entryclass.getMethodByName(methodName);
            ReferredMethodsFinder finder = new ReferredMethodsFinder();
            finder.transform(sMethod.retrieveActiveBody());
            return finder.visited;
        }

        /**
         * Matches names case-insensitively and returns the first hit, or null when no application
         * class matches.
         */
        private static SootClass findSootClassByName(String name) {
            for (SootClass sc : Scene.v().getApplicationClasses()) {
                if (sc.getName().equalsIgnoreCase(name))
                    return sc;
            }
            return null;
        }

    }
}
