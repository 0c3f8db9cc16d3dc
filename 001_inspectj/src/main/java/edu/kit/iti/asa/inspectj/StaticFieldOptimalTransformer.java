package edu.kit.iti.asa.inspectj;

import java.util.Iterator;
import java.util.Set;

import soot.Body;
import soot.Local;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.ValueBox;
import soot.jimple.Jimple;
import soot.jimple.StaticFieldRef;
import soot.jimple.Stmt;
import soot.jimple.internal.JAssignStmt;

/**
 * This class transform the invoke target method jimple source, if there is static field reference
 * Statement, the corresponding ref will change the local reference. 
 *
 */
public class StaticFieldOptimalTransformer {
	
	/**
	 * Only assignments that contain a static field reference are rewritten; instance field
	 * references stay as they are. Units are changed in place and none are added or removed, so
	 * the plain iterator over the chain stays valid.
	 */
	public void run(Set<SootMethod> referedMethods){
		
		for(SootMethod sm : referedMethods){
			// A method with no active body gets one built here, so every referred method is
			// processed.
			Body body = sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody();
			Iterator<Unit> it = body.getUnits().iterator();
			while(it.hasNext()){
				Stmt u = (Stmt) it.next();
				if(u instanceof JAssignStmt){
					JAssignStmt ju = (JAssignStmt)u;
					if(ju.containsFieldRef()){
						ValueBox vb = ju.getFieldRefBox();
						if(vb.getValue() instanceof StaticFieldRef){
							StaticFieldRef staticField = (StaticFieldRef)vb.getValue();
							String pName = staticField.getField().getDeclaringClass().getJavaPackageName();
							String cName = staticField.getField().getDeclaringClass().getJavaStyleName();
							String fName = staticField.getField().getName();
							Type t = staticField.getType();
							Local local = null;
							// one local per static field, shared by all its assignments
							for (Local l : body.getLocals())
								if (l.getName().equals(pName + "." + cName + "." + fName))
									local = l;
							if (local == null) {
								// The local is named after the package, the class and the field,
								// joined by dots, and takes the field's type. It is added to the
								// body once, so the lookup above finds it for later assignments.
								local = Jimple.v().newLocal(pName + "." + cName + "." + fName, t);
								body.getLocals().add(local);
							}
							// The field reference is replaced in its box, so the statement now
							// reads or writes the local instead of the static field.
							vb.setValue(local);
							
							
						}
					}					
				}
			}
		}
		
	}
}
