package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.util.Names;

import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;

public class SimplifyLocalsTransformer extends BodyTransformer {
    /**
     * Performs the optimization on a given Body.
     */
    protected void internalTransform(Body body, String phaseName, Map options) {
        // delete those unchanged values, a.k.a not contain "_"
        @SuppressWarnings("unchecked")
        Iterator<Local> it = body.getLocals().snapshotIterator();

        while (it.hasNext()) {
            Local l = it.next();
            // Locals whose name has no incarnation suffix are dropped; the snapshot iterator
            // allows removal during iteration.
            if (Names.suffixOf(l) < 0) {
                body.getLocals().remove(l);
            }
        }
    }
}
