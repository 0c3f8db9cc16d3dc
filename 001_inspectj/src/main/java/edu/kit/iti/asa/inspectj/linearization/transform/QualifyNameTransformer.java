/*
 * Renames the fields of all application classes to class-qualified names. Each field gets a copy
 * named class.field with the same type and modifiers; for example, field x of a.B becomes a.B.x.
 * Field references in the given methods' bodies are then pointed at the copies. The old fields are
 * removed last, because the lookup goes through them.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;
import soot.jimple.FieldRef;
import soot.jimple.Stmt;

public class QualifyNameTransformer {
	static HashMap<SootField, SootField> oldToNewFields = new HashMap<SootField, SootField>();
	
	public void run(final SootClass entryclass, final Set<SootMethod> referedMethods)
	{
		final Map<SootField, SootField> oldToNewFields = new HashMap<SootField, SootField>();
		
		for (Iterator<SootClass> it=Scene.v().getApplicationClasses().snapshotIterator();it.hasNext();)
		{
			SootClass sc = it.next();
			
			// add a class-qualified copy of each field
			for (Iterator<SootField> fit = sc.getFields().snapshotIterator();fit.hasNext();)
			{
				SootField sf = fit.next();
				SootField newf = new SootField(String.format("%s.%s", sc.getName(), sf.getName()), sf.getType(), sf.getModifiers());
				sc.addField(newf);
				oldToNewFields.put(sf, newf);
			}
		}
		
		for (SootMethod sm: referedMethods)
		{
			for (Iterator<Unit> sit = sm.retrieveActiveBody().getUnits().snapshotIterator();sit.hasNext();)
			{
				Stmt stmt = (Stmt)sit.next();
				if (stmt.containsFieldRef())
				{
					FieldRef fr = stmt.getFieldRef();
					if (oldToNewFields.containsKey(fr.getField()))
					{
						fr.setFieldRef( oldToNewFields.get(fr.getField()).makeRef());
					}
				}
			}
		}
		
		
		for (SootField sf: oldToNewFields.keySet()) {
			sf.getDeclaringClass().removeField(sf);
		}
	}
}
