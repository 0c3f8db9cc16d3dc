/*
 * Adds to each statement a position tag holding the source file path, the method name and a line.
 * The path is built from the working directory, the configured base path, and the class name with
 * its dots turned into separators plus .java; for example, class a.b.C gives a/b/C.java under the
 * base path.
 */
package edu.kit.iti.asa.inspectj.linearization.transform;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.stmt.PositionTag;

import java.io.File;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Unit;
import soot.jimple.internal.JIdentityStmt;
import soot.tagkit.LineNumberTag;

public class PositionTagTransformer extends BodyTransformer{

	@Override
	protected void internalTransform(final Body body, String phaseName, @SuppressWarnings("rawtypes") Map options) {
		String file = body.getMethod().getDeclaringClass().getName().replace(".", File.separator) + ".java";
		file = System.getProperty("user.dir") + File.separator + InspectJConfigure.getInstance().getBasePath() + File.separator + file;
		final String method = body.getMethod().getName();
		
		for (Unit unit : body.getUnits()) {
			if (unit instanceof JIdentityStmt) {
				// When no unit in the body has a line tag, line -1 is used.
				LineNumberTag t = (LineNumberTag)unit.getTag("LineNumberTag");
				// Soot gives identity statements no line: take the first line of the body
				for (Unit u : body.getUnits())
					if (t == null) t = (LineNumberTag)u.getTag("LineNumberTag");
				// identity statements get the line minus 1 so they display properly.
				unit.addTag(new PositionTag(file, method, t == null ? -1 : t.getLineNumber()-1));
			}
			else {
				// Other statements are tagged only when they carry a line number tag; untagged
				// ones get no position.
				if (unit.hasTag("LineNumberTag")) {
					final LineNumberTag t = (LineNumberTag)unit.getTag("LineNumberTag");
					unit.addTag(new PositionTag(file, method, t.getLineNumber()));		}
				
			}
		}
	}

}
