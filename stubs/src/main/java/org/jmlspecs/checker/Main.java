// Replaces JML2 (org.jmlspecs / org.multijava), which no registry serves; written from InspectJ's calls.
package org.jmlspecs.checker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.multijava.mjc.CClassType;
import org.multijava.mjc.CMethod;
import org.multijava.mjc.CSourceClass;

/**
 * The JML checker: parses Java files with JML annotations into classes with fields, methods, bodies,
 * invariants and method specifications, with names resolved and types computed.
 */
public class Main {
    private final Map<String, JmlSourceClass> classes = new LinkedHashMap<>();
    private final Map<String, CClassType> types = new HashMap<>();
    JmlOptions options = new JmlOptions();

    /** Parses all files together; returns false if a file had errors (printed when keepGoing is set). */
    public boolean run(String[] files, JmlOptions options, Object output) {
        this.options = options;
        List<JmlSourceFile> units = new ArrayList<>();
        boolean ok = true;
        for (String f : files) {
            try {
                units.add(new JmlSourceFile(this, new File(f).getAbsoluteFile()));
            } catch (IOException | RuntimeException e) {
                ok = failed(e);
            }
        }
        List<Consumer<JmlSourceFile>> phases = List.of(JmlSourceFile::declareClasses, JmlSourceFile::declareMembers,
            JmlSourceFile::readSpecifications);
        for (Consumer<JmlSourceFile> phase : phases) {
            for (JmlSourceFile u : units) {
                try {
                    phase.accept(u);
                } catch (RuntimeException e) {
                    ok = failed(e);
                }
            }
        }
        classes.values().forEach(this::combineSpecifications);
        return ok;
    }

    private boolean failed(Exception e) {
        if (!options.keepGoing) {
            throw e instanceof RuntimeException ? (RuntimeException) e : new IllegalArgumentException(e);
        }
        System.err.println(e.getMessage());
        return false;
    }

    /** A method's combined specification: its own cases, then those of the methods it overrides. */
    private void combineSpecifications(JmlSourceClass c) {
        for (CMethod m : c.methods) {
            JmlSourceMethod method = (JmlSourceMethod) m;
            ArrayList<CMethod> all = new ArrayList<>();
            c.getAllMethods(all);
            List<JmlSpecCase> cases = new ArrayList<>();
            JmlSpecification first = null;
            for (CMethod o : all) {
                JmlSpecification s = ((JmlSourceMethod) o).getSpecification();
                if (s != null && o.ident().equals(m.ident()) && signature(o).equals(signature(m))) {
                    cases.addAll(List.of(s.specCases()));
                    first = first == null ? s : first;
                }
            }
            method.ast.combined = first == null ? null
                : new JmlSpecification(first.getTokenReference(), cases.toArray(new JmlSpecCase[0]));
        }
    }

    private static String signature(CMethod m) {
        StringBuilder s = new StringBuilder();
        for (org.multijava.mjc.CSpecializedType t : m.parameters()) {
            s.append(t.staticType()).append(',');
        }
        return s.toString();
    }

    /** The parsed classes and interfaces. */
    public List<CSourceClass> getClasses() {
        return new ArrayList<>(classes.values());
    }

    void register(JmlSourceClass c) {
        classes.put(c.toString(), c);
    }

    JmlSourceClass parsed(String name) {
        return classes.get(name);
    }

    /** The type of a class by its qualified name; parsed classes give their own type. */
    CClassType classType(String name) {
        JmlSourceClass c = classes.get(name);
        return c != null ? c.getType() : types.computeIfAbsent(name, CClassType::new);
    }
}
