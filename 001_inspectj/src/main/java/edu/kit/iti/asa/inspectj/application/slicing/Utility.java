/*
 * Turns slicing results into an abstracted copy of the application sources. Labels are saved to
 * and read back from a serialized set in the output folder. Unsat-core expressions become the
 * necessary labels, and every other constraint coordinate becomes an unnecessary label.
 * genAbstractedProgram loads each application class's source and rewrites every unnecessary line
 * into a call to a generated native method with a JML assignable clause. It writes all loaded
 * files under the output folder. The other helpers follow the solver model along computation-graph
 * edges to collect and print a trace; all of this needs a loaded Soot scene and a set-up
 * InspectJConfigure.
 */
package edu.kit.iti.asa.inspectj.application.slicing;

import com.microsoft.z3.BoolExpr;
import com.microsoft.z3.Context;
import com.microsoft.z3.Expr;
import com.microsoft.z3.Model;
import com.microsoft.z3.Quantifier;

import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinateTag;
import edu.kit.iti.asa.inspectj.application.slicing.smt.Constraint;
import edu.kit.iti.asa.inspectj.application.slicing.translate.ComputationGraph;
import edu.kit.iti.asa.inspectj.application.slicing.translate.Edge;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.linearization.InstanceFieldType;
import edu.kit.iti.asa.inspectj.linearization.ValueTableType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections15.map.HashedMap;
import org.jmlspecs.checker.JmlSourceMethod;

import soot.Local;
import soot.RefLikeType;
import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;
import soot.util.Chain;

public class Utility
{
  /**
   * File name under the configured output folder in the working directory; the read and save
   * methods build the same path from it, so they always agree.
   */
  private static String necessaryFile = "necessaryLabelSerized.ser";
  public static Map<SootMethod, List<SootField>> assignables = new HashMap<>();
  
  /**
   * Returns an empty set when the file does not exist or cannot be read, since exceptions are
   * printed and swallowed; callers cannot tell a missing file from a bad one.
   */
  public static Set<String> readNecessaryLabelsFromSeriazedFile()
  {
    Set<String> result = new HashSet<>();
    try
    {
      String sF = System.getProperty("user.dir") + System.getProperty("file.separator") +
          InspectJConfigure.getInstance().getOutPut() + System.getProperty("file.separator") + necessaryFile;
      File sFile = new File(sF);
      if (sFile.exists())
      {
        sFile.getParentFile().mkdirs();
        FileInputStream in = new FileInputStream(sFile);
        ObjectInputStream ois = new ObjectInputStream(in);
        // Unchecked cast: the file must hold a set of strings written by saveNecessaryLabels.
        result = (Set<String>) ois.readObject();
        ois.close();
      }
    }
    catch (Exception e)
    {
      System.out.println("Problem serializing: " + e);
    }
    return result;
  }

  /**
   * Overwrites any earlier file; failures are printed, not thrown, so a failed save leaves the
   * next read with old or no data.
   */
  public static void saveNecessaryLabels(Set<String> necessaryLabels)
  {
    try
    {
      String sF = System.getProperty("user.dir") + System.getProperty("file.separator") +
          InspectJConfigure.getInstance().getOutPut() + System.getProperty("file.separator") + necessaryFile;
      File sFile = new File(sF);
      // Parent folders are created so the first run can write into an output folder that does not
      // exist yet.
      sFile.getParentFile().mkdirs();
      FileOutputStream out = new FileOutputStream(sFile);
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(necessaryLabels);
      oos.flush();
      oos.close();
    }
    catch (Exception e)
    {
      System.out.println("Problem serializing: " + e);
    }
  }

  /**
   * Returns how many unnecessary labels were really abstracted. It starts at the set size and is
   * decremented once for each label whose file was not loaded, or whose line abstractLine leaves
   * alone. A label whose coordinate string was already handled is neither rewritten again nor
   * subtracted.
   */
  public static int genAbstractedProgram(Set<String> unnecessary)
  {
    int unnum = unnecessary.size();
    InspectJConfigure config = InspectJConfigure.getInstance();
    // Maps each absolute source path to its lines; index 0 holds an empty placeholder, so a list
    // index equals the 1-based source line number of the coordinates.
    Map<String, List<String>> map = new HashedMap<>();
    Set<String> changedFiles = new HashSet<>();

    // Several classes can map to the same file; a later read replaces the entry with the same
    // content, so rewriting only starts once this loop is done.
    Chain<SootClass> scs = Scene.v().getApplicationClasses();
    for (SootClass sc : scs)
    {
      // Example: "a.b.Outer$Inner" becomes "a/b/Outer.java" (with the platform separator), placed
      // under the base path in the working directory.
      String filePath = sc.getName().replaceFirst("\\$.*", "").replace(".", File.separator) + ".java"; // nested classes: the outermost's file
      filePath = System.getProperty("user.dir") + File.separator + InspectJConfigure.getInstance().getBasePath()
          + File.separator + filePath;
      List<String> input = new ArrayList<>();
      input.add(0, "");
      try
      {
        input.addAll(Files.readAllLines(new File(filePath).toPath(), Charset.defaultCharset()));
      }
      catch (IOException e)
      {
        e.printStackTrace();
        // An unreadable file gets no map entry; its labels are then counted out at the check
        // below.
        continue;
      }

      // Drop trailing lines up to and including the class's closing brace; it is appended again when writing
      for (int i = input.size() - 1; i > 0; i--)
      {
        // Lines are taken from the end until one holds a brace, so blank or comment lines after
        // the final brace are dropped too. For example, trailing lines "  }" and "}" lose only the
        // last one; "  } }" keeps "  } ".
        String deletedLine = input.remove(i);
        int brace = deletedLine.lastIndexOf("}");
        if (brace >= 0)
        {
          // the rest of a line that the closing brace shares is kept
          String rest = deletedLine.substring(0, brace) + deletedLine.substring(brace + 1);
          if (!rest.trim().isEmpty())
          {
            input.add(rest);
          }
          break;
        }
      }

      map.put(filePath, input);
      // Every loaded file is marked here, so each written file gets its closing brace back after
      // the appended declarations.
      changedFiles.add(filePath);
    }

    Set<String> visitedLines = new HashSet<>();
    for (String c : unnecessary)
    {
      CodeCoordinate cc = CodeCoordinate.produce(c.substring(0, c.lastIndexOf("_")), Integer.parseInt(c.substring(c.lastIndexOf("_") + 1)));
      if (visitedLines.add(cc.toString()))
      {
        if (!map.containsKey(cc.getFilePath()))
        {
          unnum--; // the source of its class could not be read, so the line stays
        }
        else if (cc.getAssignables() != null)
        {
          List<String> input = map.get(cc.getFilePath());
          Map<String, String> content = abstractMethodCall(input, cc);
          // The line is replaced in place, not inserted, so the line numbers of later labels stay
          // valid. The generated declaration goes to the end of the list, before the brace written
          // on output.
          input.set(cc.getLineNum(), content.keySet().iterator().next());
          input.add(content.values().iterator().next());
        }
        else
        {
          List<String> input = map.get(cc.getFilePath());
          // abstractLine returns an empty map when the right-hand side is an integer or boolean
          // literal; such a line stays as it is and is not counted.
          Map<String, String> content = abstractLine(input, cc);
          if (!content.isEmpty())
          {
            input.set(cc.getLineNum(), content.keySet().iterator().next());
            input.add(content.values().iterator().next());
          }
          else
          {
            unnum--;
          }
        }
      }
    }
    // Every loaded file is written, whether or not any of its lines changed.
    for (String oldPath : map.keySet())
    {
      // the BASE_PATH folder in the working directory, not each occurrence of its name, becomes the output folder
      String newPath = System.getProperty("user.dir") + File.separator + config.getOutPut()
          + oldPath.substring((System.getProperty("user.dir") + File.separator + config.getBasePath()).length());
      File newFile = new File(newPath);
      newFile.getParentFile().mkdirs();
      PrintWriter writer = null;
      try
      {
        writer = new PrintWriter(newFile);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      // Starts at 1 to skip the placeholder at index 0.
      for (int i = 1; i < map.get(oldPath).size(); i++)
      {
        writer.println(map.get(oldPath).get(i));
      }
      if (changedFiles.contains(oldPath))
      {
        writer.println("}");
      }
      writer.flush();
      writer.close();
    }
    return unnum;
  }

  /**
   * Returns a map with exactly one entry: the rewritten source line as key and the native method
   * declaration as value. The name is impure_ when the coordinate has assignables and pure_
   * otherwise, followed by the method name and line number. Constructors use the class's short
   * name, since "<init>" is not a valid identifier.
   */
  private static Map<String, String> abstractMethodCall(List<String> input, CodeCoordinate cc)
  {
    Map<String, String> map = new HashedMap<>();
    String oldL = input.get(cc.getLineNum());
    List<Local> assignables = cc.getAssignables();
    SootMethod sm = cc.getMethod();
    String mName = sm.getName();
    if (mName.equals("<init>"))
    {
      mName = sm.getDeclaringClass().getShortJavaStyleName();
    }
    String unspecifiedSig, unspecifiedmethod;
    if (!assignables.isEmpty())
    {
      unspecifiedSig = String.format("impure_%s_%d();", mName, cc.getLineNum());
      String ass = "";
      // Builds the assignable list: instance-field locals give "this." plus the simple field name
      // (type name "a.B.x" gives "this.x"), value-table locals give their type name, and locals of
      // other types are skipped.
      for (Local l : assignables)
      {
        if (l.getType() instanceof InstanceFieldType)
        {
          InstanceFieldType t = (InstanceFieldType) l.getType();
          ass += "this." + t.getName().substring(t.getName().lastIndexOf(".") + 1) + ", ";
        }
        else if (l.getType() instanceof ValueTableType)
        {
          ValueTableType t = (ValueTableType) l.getType();
          ass += t.getName() + ", ";
        }
      }
      // Cuts from the last comma, for example "this.x, t, " becomes "this.x, t".
      ass = ass.substring(0, ass.lastIndexOf(","));
      // Reference return types get a nullable annotation. In the type's text "&" becomes "[]" and
      // "Bool" becomes "boolean", so it reads as Java.
      unspecifiedmethod = String
          .format("	/*@ assignable %s;\n	  @*/\n" + "	native %s impure_%s_%d();", ass,
              cc.getLHSType() instanceof RefLikeType
                  ? "/*@ nullable @*/ " + cc.getLHSType().toString().replace("&", "[]").replace("Bool", "boolean")
                  : cc.getLHSType().toString().replace("&", "[]").replace("Bool", "boolean"), // return
              // type
              mName, cc.getLineNum());
    }
    else
    {
      unspecifiedSig = String.format("pure_%s_%d();", mName, cc.getLineNum());
      unspecifiedmethod = String
          .format("	/*@ assignable \\strictly_nothing;\n	  @*/\n" + "	native %s pure_%s_%d();",
              cc.getLHSType() instanceof RefLikeType
                  ? "/*@ nullable @*/ " + cc.getLHSType().toString().replace("&", "[]").replace("Bool", "boolean")
                  : cc.getLHSType().toString().replace("&", "[]").replace("Bool", "boolean"), // return
              // type
              mName, cc.getLineNum());
    }

    String lhs;
    if (oldL.trim().startsWith("if "))
    {
      lhs = oldL.substring(0, oldL.indexOf("(")) + "( ";
    }
    else if (oldL.trim().startsWith("while "))
    {
      lhs = oldL.substring(0, oldL.indexOf("(")) + "( ";
    }
    else if (oldL.trim().startsWith("for "))
    {
      lhs = oldL.substring(0, oldL.indexOf("(")) + "( ";
    }
    else if (oldL.trim().startsWith("return "))
    {
      lhs = oldL.substring(0, oldL.indexOf("return ")) + "return ";
    }
    else if (oldL.contains("new "))
    {
      lhs = oldL.substring(0, oldL.indexOf("new "));
    }
    else
    {
      lhs = oldL.substring(0, oldL.indexOf(mName));
    }

    String newL = lhs + unspecifiedSig;
    if (oldL.trim().startsWith("if ") || oldL.trim().startsWith("while ") || oldL.trim().startsWith("for "))
    {
      newL = newL.substring(0, newL.lastIndexOf(";")) + ") ";
    }
    String end = "";
    if (oldL.trim().endsWith("{"))
    {
      end = " {";
    }
    // The original text stays as a trailing line comment, so the file keeps one line per original
    // line.
    newL += end + " //" + oldL;
    map.put(newL, unspecifiedmethod);
    return map;
  }


  /**
   * Returns an empty map when an assignment or return has an integer or boolean literal on the
   * right. Otherwise it returns one entry: the new line and a native declaration. Conditions
   * become boolean pure_<line>() calls, and returns and assignments call a method of the
   * coordinate's type. Any other statement keeps its text with a marker and an empty declaration.
   */
  private static Map<String, String> abstractLine(List<String> input, CodeCoordinate cc)
  {
    Map<String, String> map = new HashedMap<>();
    String oldL = input.get(cc.getLineNum());
    { // if rhs is integer or boolean, we do not need to abstract it.
      String t = oldL.trim();
      if (!t.startsWith("if ") && !t.startsWith("while ") && !t.startsWith("for "))
      {
        String rhs = "";
        if (t.contains(" = "))
        {
          // The right-hand side is the text between " = " and the first ";": "int x = 5;" gives
          // "5", so the line is kept.
          rhs = oldL.substring(oldL.indexOf(" = ") + 3, oldL.indexOf(";")).trim();
        }
        else if (t.startsWith("return "))
        {
          // The offset 6 leaves the space after "return", which trim removes.
          rhs = oldL.substring(oldL.indexOf("return ") + 6, oldL.indexOf(";")).trim();
        }
        if (isInteger(rhs) || isBoolean(rhs))
        {
          return map;
        }
      }
    }
    if (oldL.trim().startsWith("if "))
    {
      String unspecifiedSig = String.format("( pure_%d() )", cc.getLineNum());
      String unspecifiedmethod = String
          .format("	/*@ assignable \\strictly_nothing;\n	  @*/\n" + "	native %s pure_%d();", "boolean", cc.getLineNum());
      String lhs = oldL.substring(0, oldL.indexOf("if "));
      String newL = lhs + "if " + unspecifiedSig;
      String end = "";
      if (oldL.trim().endsWith("{"))
      {
        end = " {";
      }
      newL += end + " //" + oldL;
      map.put(newL, unspecifiedmethod);
    }
    else if (oldL.trim().startsWith("while "))
    {
      String unspecifiedSig = String.format("( pure_%d() )", cc.getLineNum());
      String unspecifiedmethod = String
          .format("	/*@ assignable \\strictly_nothing;\n	  @*/\n" + "	native %s pure_%d();", "boolean", cc.getLineNum());
      String lhs = oldL.substring(0, oldL.indexOf("while "));
      String newL = lhs + "while " + unspecifiedSig;
      String end = "";
      if (oldL.trim().endsWith("{"))
      {
        end = " {";
      }
      newL += end + " //" + oldL;
      map.put(newL, unspecifiedmethod);
    }
    else if (oldL.trim().startsWith("for "))
    { // only the loop condition is replaced
      String unspecifiedSig = String.format(" pure_%d() ", cc.getLineNum());
      String unspecifiedmethod = String
          .format("	/*@ assignable \\strictly_nothing;\n	  @*/\n" + "	native %s pure_%d();", "boolean", cc.getLineNum());
      String lhs = oldL.substring(0, oldL.indexOf(";") + 1);
      String rhs = oldL.substring(oldL.lastIndexOf(";"));
      String newL = lhs + unspecifiedSig + rhs + " //" + oldL;
      map.put(newL, unspecifiedmethod);

    }
    else if (oldL.trim().startsWith("return "))
    {
      String unspecifiedSig = String.format("pure_%d();", cc.getLineNum());
      String unspecifiedmethod = String
          .format("	/*@ assignable \\strictly_nothing;\n	  @*/\n" + "	native %s pure_%d();",
              cc.getLHSType() instanceof RefLikeType
                  ? "/*@ nullable @*/ " + cc.getLHSType().toString().replace("&", "[]").replace("Bool", "boolean")
                  : cc.getLHSType().toString().replace("&", "[]").replace("Bool", "boolean"),
              cc.getLineNum());
      String lhs = oldL.substring(0, oldL.indexOf("return "));
      String newL = lhs + "return " + unspecifiedSig;
      String end = "";
      if (oldL.trim().endsWith("{"))
      {
        end = " {";
      }
      newL += end + " //" + oldL;
      map.put(newL, unspecifiedmethod);
    }
    else if (oldL.contains(" = "))
    { // assignment: not an if-statement, while-statement, for loop or return
      String unspecifiedSig = String.format("pure_%d();", cc.getLineNum());
      String unspecifiedmethod = String
          .format("	/*@ assignable \\strictly_nothing;\n	  @*/\n" + "	native %s pure_%d();",
              cc.getLHSType() instanceof RefLikeType
                  ? "/*@ nullable @*/ " + cc.getLHSType().toString().replace("&", "[]").replace("Bool", "boolean")
                  : cc.getLHSType().toString().replace("&", "[]").replace("Bool", "boolean"),
              cc.getLineNum());
      String lhs = oldL.substring(0, oldL.indexOf(" = "));
      String newL = lhs + " = " + unspecifiedSig;
      String end = "";
      if (oldL.trim().endsWith("{"))
      {
        end = " {";
      }
      newL += end + " //" + oldL;
      map.put(newL, unspecifiedmethod);
    }
    else
    {
      // An empty declaration is still returned, so the caller appends an empty line and counts the
      // label as abstracted.
      String newL = String.format("%s //  unnecessary statement!", oldL);
      String unspecifiedmethod = "";
      map.put(newL, unspecifiedmethod);
    }
    return map;
  }
  
  /**
   * Each core expression adds its string form; equal strings collapse into one label.
   */
  public static Set<String> computeNecessaryLabelsFromUnsatcore(Expr[] unsatcore)
  {
    Set<String> necessaryLabels = new HashSet<>();
    for (Expr e : unsatcore)
    {
      necessaryLabels.add(e.toString());
    }
    return necessaryLabels;
  }

  /**
   * Constraints without a coordinate are ignored. The removal compares strings, so necessary
   * labels must have the same form as CodeCoordinate.toString to cancel anything.
   */
  public static Set<String> computeUnnecessaryLabels(List<Constraint> constraints, Set<String> necessaryLabels)
  {
    Set<String> result = new HashSet<>();
    for (Constraint constraint : constraints)
    {
      if (constraint.getCodeCoordinate() != null)
      {
        result.add(constraint.getCodeCoordinate().toString());
      }
    }
    result.removeAll(necessaryLabels);
    return result;
  }

  /**
   * Depth-first from curr: an out-edge is followed when the boolean constant named after it is
   * true in the model. Without model completion an unassigned constant does not evaluate to true,
   * so its edge is not taken. Constraints and edges are appended to result and edges in visit
   * order.
   */
  public static void computeSymbolicTrace(Model model, List<Constraint> constraints, 
      ComputationGraph cg, List<Constraint> result, Unit curr, Context ctx, List<Edge> edges) {
    for (Edge e : cg.getOutEdges(curr)) {
      BoolExpr be = ctx.mkBoolConst(e.getEdgeName());
      if (model.eval(be, false).isTrue()) 
      {
        result.addAll(e.getConstraints());
        edges.add(e);
        computeSymbolicTrace(model, constraints, cg, result, e.getTarget(), ctx, edges);
      }
    }
  }

  /**
   * Expects exactly one successor. The assert is checked only with assertions enabled; otherwise
   * the first successor is returned, and an empty collection makes next() throw.
   */
  public static Unit getNextUnit(ComputationGraph cfg, Unit origin)
  {
    Collection<Unit> successors = cfg.getSuccessors(origin);
    assert successors.size() == 1;
    return successors.iterator().next();
  }
  
  /**
   * For each edge, prints the source's coordinate only when it differs from the last one printed,
   * so consecutive edges from one line print it once. Then it dumps each constraint's clause tree
   * with model values.
   */
  public static void findTheReason(Model model, List<Edge> edges, ComputationGraph cg, Context ctx, List<Constraint> cs)
  {
    String l = ""; 
    for(Edge e: edges)
    {
      if(e.getSource().hasTag("CodeCoordinateTag"))
      {
        CodeCoordinateTag tag =  (CodeCoordinateTag) e.getSource().getTag("CodeCoordinateTag");
        String n = tag.getCodeCoordinate().toString();
        if(!n.equals(l))
        {
          System.out.println(n);
        }
        // l changes only for tagged sources, so untagged edges do not break the repeat check.
        l = n;
     }
      for(Constraint c :e.getConstraints())
      {
        dfsPrinting(c.getClause(), model);
      }
    }
    
  }

  /**
   * Prints the clause and each subexpression in pre-order with its model value. Quantifier
   * arguments are neither printed nor descended into, but a quantifier passed in at the top is
   * printed.
   */
  private static void dfsPrinting(Expr clause, Model model)
  {
    System.out.print(clause + " : [" + model.eval(clause, false) + "]\n");
    for (int i = 0; i < clause.getNumArgs(); ++i)
    {
      Expr r = clause.getArgs()[i];
      if (!(r instanceof Quantifier))
        dfsPrinting(r, model);
    }
  }
  
  /**
   * Accepts an optional leading minus followed by ASCII digits only, with no range check.
   * "99999999999" is true, while "+5", "", "-" and null are false.
   */
  public static boolean isInteger( String str ) {
    if (str == null) {
        return false;
    }
    int length = str.length();
    if (length == 0) {
        return false;
    }
    int i = 0;
    if (str.charAt(0) == '-') {
        if (length == 1) {
            return false;
        }
        i = 1;
    }
    for (; i < length; i++) {
        char c = str.charAt(i);
        if (c < '0' || c > '9') {
            return false;
        }
    }
    return true;
  }
  
  /**
   * Case-insensitive: "tRuE" counts as boolean.
   */
  public static boolean isBoolean(String str)
  {
    if(str.toUpperCase().equals("TRUE") || str.toUpperCase().equals("FALSE"))
    {
      return true;
    }
    return false;
  }
  
  public static void genAbstractedProgramSimple(Set<String> unnecessaryLabels)
  {
    InspectJConfigure config = InspectJConfigure.getInstance();
    Map<String, List<String>> map = new HashedMap<>();
    Set<String> changedFiles = new HashSet<>();

    Chain<SootClass> scs = Scene.v().getApplicationClasses();
    for (SootClass sc : scs)
    {
      String filePath = sc.getName().replaceFirst("\\$.*", "").replace(".", File.separator) + ".java"; // nested classes: the outermost's file
      filePath = System.getProperty("user.dir") + File.separator + InspectJConfigure.getInstance().getBasePath()
          + File.separator + filePath;
      List<String> input = new ArrayList<>();
      input.add(0, "");
      try
      {
        input.addAll(Files.readAllLines(new File(filePath).toPath(), Charset.defaultCharset()));
      }
      catch (IOException e)
      {
        e.printStackTrace();
        continue;
      }

      // Drop trailing lines up to and including the class's closing brace; it is appended again when writing
      for (int i = input.size() - 1; i > 0; i--)
      {
        String deletedLine = input.remove(i);
        int brace = deletedLine.lastIndexOf("}");
        if (brace >= 0)
        {
          // the rest of a line that the closing brace shares is kept
          String rest = deletedLine.substring(0, brace) + deletedLine.substring(brace + 1);
          if (!rest.trim().isEmpty())
          {
            input.add(rest);
          }
          break;
        }
      }

      map.put(filePath, input);
      changedFiles.add(filePath);
    }
    
    JmlSourceMethod jsm = config.getJmlSourceMethod();
    jsm.getSpecification().getTokenReference().line();
    // Line numbers come from the JML token references. The body must hold at least one statement,
    // because indices 0 and length-1 are used.
    int methodLastLine = jsm.body().body()[jsm.body().body().length-1].getTokenReference().line();
    int methodFirstLine = jsm.body().body()[0].getTokenReference().line();
   
    String filePath =
        Scene.v().getSootClass(config.getClassName()).getName().replace(".", File.separator) + ".java";
    filePath = System.getProperty("user.dir") + File.separator + InspectJConfigure.getInstance().getBasePath()
        + File.separator + filePath;
    CodeCoordinate c = CodeCoordinate.produce(
        filePath,
        methodFirstLine);
    List<String> input = map.get(c.getFilePath());
    String unspecifiedSig = String.format("pure_%s_%d();", config.getMethodName(),
        methodFirstLine - 1);
    String unspecifiedmethod = String.format("	/*@ assignable \\strictly_nothing; */ native void pure_%s_%d();",
        config.getMethodName(), methodFirstLine - 1);

    String oldL = input.get(methodFirstLine);
    // Replacing the trimmed text keeps the leading indentation: "    int x = 1;" becomes "
    // pure_m_9();".
    input.set(c.getLineNum(), oldL.replace(oldL.trim(), unspecifiedSig));
    input.add(unspecifiedmethod);

    for (String oldPath : map.keySet())
    {
      // the BASE_PATH folder in the working directory, not each occurrence of its name, becomes the output folder
      String newPath = System.getProperty("user.dir") + File.separator + config.getOutPut()
          + oldPath.substring((System.getProperty("user.dir") + File.separator + config.getBasePath()).length());
      File newFile = new File(newPath);
      newFile.getParentFile().mkdirs();
      PrintWriter writer = null;
      try
      {
        writer = new PrintWriter(newFile);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
      for (int i = 1; i < map.get(oldPath).size(); i++)
      {
        // in the target file, the rest of the method body is left out
        if (!oldPath.equals(filePath) || i <= methodFirstLine || i > methodLastLine)
          writer.println(map.get(oldPath).get(i));
      }
      if (changedFiles.contains(oldPath))
      {
        writer.println("}");
      }
      writer.flush();
      writer.close();
    }

  }
}
