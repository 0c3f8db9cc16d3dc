/*
 * A Soot body transformer that inserts a MethodAssignableStmt after each invoke statement tagged
 * with a code coordinate. When the coordinate has assignables, the new statement defines and uses
 * each of those locals, which are added to the body if absent. Otherwise the statement is empty.
 * It copies the call's tags, so it carries the same coordinate.
 */
package edu.kit.iti.asa.inspectj.application.slicing;

import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.linearization.stmt.MethodAssignableStmt;

import java.util.Iterator;
import java.util.Map;

import soot.Body;
import soot.BodyTransformer;
import soot.Local;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.Stmt;

public class addAssignableStmtTransformer extends BodyTransformer
{

  @Override
  protected void internalTransform(Body b, String phaseName, @SuppressWarnings("rawtypes") Map options)
  {
    // A snapshot iterator lets statements be inserted during the loop without disturbing it or
    // visiting the inserted ones.
    Iterator<Unit> it = b.getUnits().snapshotIterator();
    while (it.hasNext())
    {
      Unit u = it.next();
      if (((Stmt) u).containsInvokeExpr())
      {
        CodeCoordinateTag tag = (CodeCoordinateTag) u.getTag("CodeCoordinateTag");
        if (tag != null)
        {
          CodeCoordinate cc = tag.getCodeCoordinate();
          // Tagged invoke statements must carry a non-null assignables list here.
          if (!cc.getAssignables().isEmpty())
          {
            MethodAssignableStmt assignableStmt = new MethodAssignableStmt();
            for (Local l : cc.getAssignables())
            {
              if (!b.getLocals().contains(l))
              {
                b.getLocals().add(l);
              }
              assignableStmt.addDefBox(Jimple.v().newVariableBox(l));
              assignableStmt.addUseBox(Jimple.v().newRValueBox(l));
            }
            assignableStmt.addAllTagsOf(u);
            b.getUnits().insertAfter(assignableStmt, u);
          }
          else
          {
            MethodAssignableStmt assignableStmt = new MethodAssignableStmt();
            assignableStmt.addAllTagsOf(u);
            b.getUnits().insertAfter(assignableStmt, u);
          }
        }
      }
    }
  }

}
