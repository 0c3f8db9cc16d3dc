package edu.kit.iti.asa.inspectj.integration;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import soot.Body;
import soot.Local;
import soot.NullType;
import soot.RefLikeType;
import soot.SootMethod;
import soot.Type;

/**
 * Gives the locals of null type the type of the same-named local of a real
 * reference type, as NullTransformer does.
 */
public class NullTypeReplacementTransformer {

	public void run(Set<SootMethod> referedMethods) {
		for (SootMethod sm : referedMethods) {
			Body body = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();
			// Per method, each name maps to the last reference-typed local with that name.
			Map<String, Type> realTypes = new HashMap<String, Type>();
			for (Local l : body.getLocals()) {
				if (l.getType() instanceof RefLikeType && !(l.getType() instanceof NullType))
					realTypes.put(l.getName(), l.getType());
			}
			// A null-typed local with no same-named real local keeps NullType.
			for (Local l : body.getLocals()) {
				if (l.getType() instanceof NullType && realTypes.containsKey(l.getName()))
					l.setType(realTypes.get(l.getName()));
			}
		}
	}
}
