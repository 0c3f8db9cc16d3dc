/*
 * Lets a Soot unit expose the object value it operates on.
 */
package edu.kit.iti.asa.inspectj;

import soot.Unit;
import soot.Value;

public interface HasTargetObject extends Unit {

  public Value getObjectValue();

}
