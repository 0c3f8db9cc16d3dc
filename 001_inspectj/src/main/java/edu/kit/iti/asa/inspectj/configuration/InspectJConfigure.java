package edu.kit.iti.asa.inspectj.configuration;

import com.microsoft.z3.Context;
import com.microsoft.z3.Z3Exception;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.application.slicing.smt.CodeCoordinate;
import edu.kit.iti.asa.inspectj.util.Names;
import edu.kit.iti.asa.inspectj.util.Tuple;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import org.jmlspecs.checker.JmlOptions;
import org.jmlspecs.checker.JmlSourceMethod;
import org.smtlib.SMT;

/**
 * The configuration for Inspectj.
 * <p>
 * The configurations are parsed in java option file or program parameters from
 * command line.
 * 
 */
public class InspectJConfigure extends JmlOptions {

	/**
	 * The only instance.
	 */
	private static InspectJConfigure instance = new InspectJConfigure();

	/**
	 * Get the instance of {@link InspectJConfigure}.
	 * 
	 * @return the instance of {@link InspectJConfigure}
	 */
	public static InspectJConfigure getInstance() {
		// The field is initialised when the class loads, so every call returns that same object.
		if (instance == null) {
			instance = new InspectJConfigure();
		}
		return instance;
	}

	/**
	 * The context of Z3.
	 */
	private static Context z3ctx = null;
	/**
	 * The mode for dealing with the loops.
	 * <p>
	 * There are three modes used in the program: 1) enumQuantifierAndCheck, 2)
	 * unrollAllAndCheck and 3) unrollOneAndCheck.
	 * <p>
	 * The default mode is unrollAllAndCheck.
	 */
	private final InspectJConstants.ComputeLoopUnrollingMode computeLoopUnrollingMode = InspectJConstants.ComputeLoopUnrollingMode.unrollAllAndCheck;

	/**
	 * The SMT context.
	 */
	private final SMT context = new SMT();

	/**
	 * Whether compute the number of loop unrolls.
	 */
	private final boolean isComputeLoopUnrolling = false;

	/**
	 * The scope for the object.
	 */
	private HashMap<String, Integer> objectScope = new HashMap<String, Integer>();

	/**
	 * The method for formula generation, could be theory of array or UF.
	 */
	private final Theory theory = Theory.array;

	/**
	 * The range for the pure types.
	 * <p>
	 * This must be initialized if used.
	 */
	private final Map<String, Tuple> typeRanges = new HashMap<String, Tuple>();

	/**
	 * The used pure methods.
	 */
	private final HashMap<String, String[]> usedPureMethods = new HashMap<String, String[]>();

	/**
	 * Whether automatically unroll the loops or not.
	 */
	private boolean autounroll = false;

	/**
	 * The basePath of the project.
	 */
	private String basePath = null;

	/**
	 * The bitwidth of the integer field.
	 * <p>
	 * The default number is set to 3.
	 */
	private int bitwidth = 3;

	/**
	 * Whether check the loop invariants or not.
	 */
	private boolean checkLoopInv = false;

	/**
	 * The class name of the program to verify.
	 */
	private String className = null;

	/**
	 * Whether output some debugging information or not.
	 */
	private boolean debug = false;

	/**
	 * The default scope of the object.
	 */
	private int defaultObjectScope = 3;

	/**
	 * The dot command to generate the control flow graph.
	 */
	private String dotCommand = "dot";

	/**
	 * Whether report the exception verification error or not.
	 * <p>
	 * The default mode is enabled.
	 */
	private boolean exception = true;

	/**
	 * Whether extract all the possible unsat core or not when the type is enable.
	 * <p>
	 * The default mode is disabled.
	 */
	private boolean exhaustCoreExtraction = false;

	/**
	 * Whether generate the control flow graphs or not.
	 */
	private boolean genGraph = false;

	/**
	 * The jml sources from the specified basepath.
	 */
	private String[] jmlSources = null;

	/**
	 * Whether the Java loading phase is active.
	 */
	private boolean loadingJavaPhase = true;

	/**
	 * The logging level for the application.
	 */
	private Level logLevel = Level.ALL;

	/**
	 * Whether use mathematical integer or not.
	 * <p>
	 * When using mathematical integer, bitvector won't be used in the verification
	 * process.
	 */
	private boolean mathint = false;

	/**
	 * The mode for method.
	 * <p>
	 * There are three modes: Inline, Contract and ContractAndInline.
	 */
	private MethodMode methodMode = MethodMode.Inline;

	/**
	 * The method name to be verified.
	 */
	private String methodName = null;

	/**
	 * Whether optimize the unsat core.
	 * <p>
	 * The default mode is disabled.
	 */
	private boolean optimizeUnsatCore = false;

	/**
	 * The path where to store the output files, such as graphs.
	 */
	private String output = null;

	/**
	 * RunMode
	 */
	private InspectJRunMode runMode = InspectJRunMode.Verification;

	/**
	 * Whether seperate the generation of specification or not.
	 */
	private boolean seperateSpecification = false;

	/**
	 * The name of SMT solver.
	 */
	private String solver = "z3";

	/**
	 * The command used for triggering the SMT solver.
	 */
	private String solverCommand = "z3";

	/**
	 * The default unrolls used in the verification.
	 */
	private int defaultUnroll = 3;

	/**
	 * The unrolls for each specific file coordinates.
	 */
	private HashMap<CodeCoordinate, Integer> unrolls = new HashMap<CodeCoordinate, Integer>();

	/**
	 * Whether use unsigned in data type model
	 */
	private boolean unsigned = false;
	/**
	 * Whether use abstraction
	 */
	private boolean abstraction;
	/**
	 * The JML source method.
	 */
	private JmlSourceMethod jmlsourcemethod;

	/**
	 * Get the base path.
	 * 
	 * @return the base path.
	 */
	public String getBasePath() {
		return basePath;
	}

	/**
	 * Get the bitwidth for integer.
	 * 
	 * @return the bitwidth
	 */
	public int getBitwidth() {
		return bitwidth;
	}

	/**
	 * Get the bitwidth for specific variable type.
	 * <p>
	 * For int and byte this is the configured bitwidth; for other types it is the
	 * number of binary digits of the type's scope.
	 * 
	 * @param type
	 *            the given type.
	 * @return the bitwidth
	 */

	public int getBitWidth(String type) {
		// int and byte share the configured bitwidth. Every other type gets just enough bits to
		// write its scope: scope 3 is "11", giving 2; scope 4 is "100", giving 3.
		if (type.equals("int") || type.equals("byte")) {
			return bitwidth;
		}

		return Integer.toBinaryString(getScope(type)).length();
	}

	/**
	 * Get the class name.
	 * @return the class name
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * Get the mode for computing loop unrolling.
	 * 
	 * @return the computeLoopUnrollingMode
	 */
	public InspectJConstants.ComputeLoopUnrollingMode getComputeLoopUnrollingMode() {
		return computeLoopUnrollingMode;
	}

	/**
	 * Get the default scope.
	 * 
	 * @return the defaultScope
	 */
	public int getDefaultObjectScope() {
		return defaultObjectScope;
	}

	/**
	 * Get the dot command path.
	 * 
	 * @return the dot command path
	 */
	public String getDotCommand() {
		return dotCommand;
	}

	/**
	 * Get the jml sources.
	 * 
	 * @return the jml source
	 */
	public String[] getJmlSources() {
		return jmlSources;
	}

	/**
	 * Get the JML sources from the given folder.
	 * 
	 * @param folder
	 *            the folder containing jml sources
	 * @return the absolute paths of the java files
	 */
	List<String> getJMLSources(File folder) {
		List<String> result = new ArrayList<String>();

		// A missing or unreadable folder ends the whole JVM with status -1 instead of throwing.
		if (!folder.exists() || !folder.canRead()) {
			System.err.println("JML Source cannot be found: ");
			System.err.println(folder.getPath());
			System.exit(-1);
		}

		File[] files = folder.listFiles();

		for (File fileEntry : files) {
			if (fileEntry.isDirectory()) {
				// Subfolders are searched recursively, so sources in nested packages are included.
				result.addAll(getJMLSources(fileEntry));
			} else {
				if (fileEntry.isFile()) {
					String temp = fileEntry.getName();
					// Compares the text after the last dot, e.g. "A.spec.java" gives "java".
					if (temp.substring(temp.lastIndexOf('.') + 1, temp.length()).equals("java")) {
						result.add(fileEntry.getAbsolutePath());
					}
				}
			}
		}

		return result;
	}

	/**
	 * Get the level used in outputing information.
	 * 
	 * @return the log level
	 */
	public Level getLogLevel() {
		return logLevel;
	}

	/**
	 * Get the mode for method.
	 * 
	 * @return the method mode
	 */
	public MethodMode getMethodMode() {
		return methodMode;
	}

	/**
	 * Get the method name.
	 * @return the method name
	 */
	public String getMethodName() {
		return methodName;
	}

	/**
	 * Get the scope for the objects.
	 * 
	 * @return the scope of obects
	 */
	public HashMap<String, Integer> getObjectScope() {
		return objectScope;
	}

	/**
	 * Get the output path.
	 * 
	 * @return the output path
	 */
	public String getOutPut() {
		return output;
	}

	public InspectJRunMode getRunMode() {
		return runMode;
	}

	/**
	 * Get the scope of the given type.
	 * <p>
	 * Types without an explicit scope get the default object scope.
	 * 
	 * @param refliketype
	 *            the refliketype
	 * @return the scope for the given type
	 */
	public int getScope(String refliketype) {
		// Lookup uses the name after Names.typeName, so scope keys match only if they were stored
		// in that same form. Unknown types fall back to defaultObjectScope.
		refliketype = Names.typeName(refliketype);
		if (objectScope.containsKey(refliketype)) {
			return objectScope.get(refliketype);
		} else {
			return defaultObjectScope;
		}
	}

	/**
	 * Get the SMT context for InspectJ.
	 * 
	 * @return the context
	 */
	public SMT getSMTContext() {
		return context;
	}

	/**
	 * Get the solver name.
	 * 
	 * @return the solver name
	 */
	public String getSolver() {
		return solver;
	}

	/**
	 * Get the command for the solver.
	 * 
	 * @return the solverCommand
	 */
	public String getSolverCommand() {
		return solverCommand;
	}

	/**
	 * Get the theory used in generation of formula.
	 * 
	 * @return the theory
	 */
	public Theory getTheory() {
		return theory;
	}

	/**
	 * Get the range of the given type.
	 * 
	 * @param type
	 *            the given type
	 * @return the range of the type
	 */
	public Tuple getTypeRange(String type) {
		// Returns null when no range has been put for the normalised type name.
		return typeRanges.get(Names.typeName(type));
	}

	/**
	 * Get the type range map.
	 * 
	 * @return the type range map
	 */
	public Map<String, Tuple> getTypeRanges() {
		return typeRanges;
	}

	/**
	 * Get the unrolls of the loops.
	 * 
	 * @return the unrolls
	 */
	public int getUnroll() {
		return defaultUnroll;
	}

	public void setUnroll(int unroll) {
		defaultUnroll = unroll;
	}

	/**
	 * Get the used pure methods.
	 * 
	 * @return the used pure methods map
	 */
	public HashMap<String, String[]> getUsedPureMethods() {
		return usedPureMethods;
	}

	/**
	 * Get the context for Z3.
	 * 
	 * @return the z3ctx
	 */
	public Context getZ3Context() {
		// Lazily creates one static Z3 Context shared with getZ3Ctx. If creation throws, the trace
		// is printed, null is returned, and the next call tries again.
		if (z3ctx == null) {
			try {
				z3ctx = new Context();
			} catch (Z3Exception e) {
				e.printStackTrace();
			}
		}

		return z3ctx;
	}

	/**
	 * Get the context for Z3.
	 * 
	 * @return the z3ctx
	 */
	public Context getZ3Ctx() {
		if (z3ctx == null) {
			try {
				z3ctx = new Context();
			} catch (Z3Exception e) {
				e.printStackTrace();
			}
		}

		return z3ctx;
	}

	/**
	 * Initialize with the input.
	 * 
	 * @param args
	 *            the configuration options
	 */
	public void init(String[] args) {
		// Each recognised option consumes the following argument as its value, so an option given
		// last has no value to read. Unrecognised arguments are skipped without notice.
		int n = args.length;
		for (int i = 0; i < n; i++) {

			if (args[i].equals("--objectScope")) {
				i++;
				/*
				 * For a type "BufferDeviceNode", the input of object scope looks like:
				 * --objectScope BufferDeviceNode:3
				 */
				int smpos = args[i].indexOf(':');
				objectScope.put(args[i].substring(0, smpos), Integer.valueOf(args[i].substring(smpos + 1)));
			}

			if (args[i].equals("--defaultObjectScope")) {
				i++;
				defaultObjectScope = Integer.valueOf(args[i]);
			}

			if (args[i].equals("--class")) {
				i++;
				className = args[i];
			}

			if (args[i].equals("--method")) {
				i++;
				methodName = args[i];
			}

			if (args[i].equals("--unroll")) {
				i++;
				defaultUnroll = Integer.valueOf(args[i]);
			}

			if (args[i].equals("--bitwidth")) {
				i++;
				bitwidth = Integer.valueOf(args[i]);
			}

			if (args[i].equals("--dotCommand")) {
				i++;
				dotCommand = args[i];
			}

			if (args[i].equals("--solverCommand")) {
				i++;
				solverCommand = args[i];
			}

			if (args[i].equals("--solver")) {
				i++;
				solver = args[i];
			}

			if (args[i].equals("--runMode")) {
				i++;
				// The value must be the exact enum constant name, otherwise valueOf throws
				// IllegalArgumentException.
				runMode = InspectJRunMode.valueOf(args[i]);
			}

			if (args[i].equals("--methodMode")) {
				i++;
				methodMode = MethodMode.valueOf(args[i]);
			}

			if (args[i].equals("--optimizeUnsatCore")) {
				i++;
				// Boolean.valueOf gives true only for "true" in any case; any other text gives
				// false.
				optimizeUnsatCore = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--genGraph")) {
				i++;
				genGraph = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--seperateSpecification")) {
				i++;
				seperateSpecification = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--exception")) {
				i++;
				exception = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--exhaustCoreExtraction")) {
				i++;
				exhaustCoreExtraction = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--autoUnroll")) {
				i++;
				autounroll = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--output")) {
				i++;
				output = args[i];
			}

			if (args[i].equals("--usedPureMethods")) {
				i++;
				int smpos = args[i].indexOf(':');
				String clSubString = args[i].substring(0, smpos);
				String mSubString = args[i].substring(smpos + 1);
				// At least one ';' is required, even for a single method. For example "A:m1;m2"
				// stores {"m1","m2"}, and "A:m1;" stores {"m1"} because split drops trailing empty
				// strings.
				if (!mSubString.contains(";")) {
					throw new RuntimeException("Pure methods must be seperated by ';'");
				} else {
					String[] methods = mSubString.split(";");
					usedPureMethods.put(clSubString, methods);
				}

			}

			if (args[i].equals("--checkLoopInv")) {
				i++;
				checkLoopInv = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--unsigned")) {
				i++;
				unsigned = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--debug")) {
				i++;
				debug = Boolean.valueOf(args[i]);
			}

			if (args[i].equals("--loglevel")) {
				i++;
				// Level.parse accepts level names such as "INFO" or their integer values.
				logLevel = Level.parse(args[i]);
			}

		}

		// className must be set by now. basePath is only assigned by loadConfigFile. For class
		// "a.b.C" the folder searched is user.dir/basePath/a/b; a class without a dot gives an
		// empty package part, so basePath itself is searched.
		List<String> jmlList = getJMLSources(new File(System.getProperty("user.dir")
				+ System.getProperty("file.separator") + basePath + System.getProperty("file.separator")
				+ className.substring(0, Math.max(className.lastIndexOf("."), 0)).replace(".", System.getProperty("file.separator"))));
		jmlSources = jmlList.toArray(new String[jmlList.size()]);

	}

	/**
	 * Whether auto unroll or not.
	 * 
	 * @return the autounroll
	 */
	public boolean isAutoUnroll() {
		return autounroll;
	}

	public void setAutoUnroll(boolean b) {
		autounroll = b;
	}
	
	/**
	 * Whether check exception or not.
	 * @return the exception
	 */
	public boolean isCheckingException() {
		return exception;
	}

	/**
	 * Whether check the loop invariants or not.
	 * 
	 * @return if so, return true, otherwise, return false
	 */
	public boolean isCheckLoopInv() {
		return checkLoopInv;
	}

	/**
	 * Whether compute loop unrollings or not.
	 * 
	 * @return always false
	 */
	public boolean isComputeLoopUnrolling() {
		return false;
	}

	/**
	 * Whether output some debugging information or not.
	 * 
	 * @return if so, return true, otherwise, return false
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * Whether extract all the possible unsat cores or not.
	 * 
	 * @return the exhaustCoreExtraction
	 */
	public boolean isExhaustCoreExtraction() {
		return exhaustCoreExtraction;
	}

	/**
	 * Whether generate graph or not.
	 * 
	 * @return if so, return true, otherwise, return false
	 */
	public boolean isGenGraph() {
		return genGraph;
	}

	/**
	 * Whether load java related stuff or not.
	 * 
	 * @return the loading java stage
	 */
	public boolean isLoadingJava() {
		return loadingJavaPhase;
	}
	
	public void setLoadingJava(boolean flag) {
		loadingJavaPhase = flag;
	}

	/**
	 * Whether use mathematical integer or not.
	 * 
	 * @return if so, return true, otherwise, return false
	 */
	public boolean isMathint() {
		return mathint;
	}

	/**
	 * Whether optimize the unsat core or not.
	 * 
	 * @return if so, return true, otherwise, return false
	 */
	public boolean isOptimizeUnsatCore() {
		return optimizeUnsatCore;
	}

	/**
	 * Whether seperate the generation of specification or not.
	 * 
	 * @return the seperateSpecification
	 */
	public boolean isSeperateSpecification() {
		return seperateSpecification;
	}

	/**
	 * Whether use unsigned int or not.
	 * @return the unsigned
	 */
	public boolean isUnsigned() {
		return unsigned;
	}

	/**
	 * Load some information form the configuration file.
	 * 
	 * @param file
	 *            the configuration file
	 */
	public void loadConfigFile(String file) {
		Properties prop = new Properties();
		InputStream input = null;

		try {
			input = new FileInputStream(file);
			// load a properties file
			prop.load(input);
			// className and basePath must be read before the JML source lookup below, which
			// depends on both. Only IOException is caught, so a missing BITWIDTH,
			// DEFAULT_LOOP_UNROLL, DEFAULT_CLASS_SCOPE, INSPECTJ_MODE, METHOD_MODE or LOGLEVEL
			// throws out of this method, and fields set before that point keep their new values.
			this.className = prop.getProperty("CLASS"); // set the properties value
			this.methodName = prop.getProperty("METHOD");
			this.basePath = prop.getProperty("BASE_PATH");
			List<String> jmlList = getJMLSources(new File(System.getProperty("user.dir")
					+ System.getProperty("file.separator") + basePath + System.getProperty("file.separator")
					+ className.substring(0, Math.max(className.lastIndexOf("."), 0)).replace(".", System.getProperty("file.separator"))));
			jmlSources = jmlList.toArray(new String[jmlList.size()]);

			String classScopes = prop.getProperty("CLASS_SCOPE");

			if (classScopes != null) {
				// Expected format is "A:3, B:5"; whitespace around names and numbers is trimmed.
				String[] ss = classScopes.split(",");
				for (String item : ss) {
					String className = item.split(":")[0].trim();
					String classScope = item.split(":")[1].trim();
					objectScope.put(className, Integer.valueOf(classScope));
				}
			}

			this.bitwidth = Integer.valueOf(prop.getProperty("BITWIDTH"));
			this.defaultUnroll = Integer.valueOf(prop.getProperty("DEFAULT_LOOP_UNROLL"));

			String unrollsInfo = prop.getProperty("UNROLLS");

			if (unrollsInfo != null) {
				String[] ss = unrollsInfo.split(",");

				// Each entry is "class:position:count". For example "a.B:12:4" unrolls the loop at
				// position 12 of user.dir/basePath/a/B.java four times.
				for (String item : ss) {
					String className = item.split(":")[0].trim();
					int loopPos = Integer.valueOf(item.split(":")[1].trim());
					int loopUnroll = Integer.valueOf(item.split(":")[2].trim());
					String f = System.getProperty("user.dir") + System.getProperty("file.separator") + getBasePath()
							+ System.getProperty("file.separator") + className.replace(".", System.getProperty("file.separator")) + ".java";
					unrolls.put(CodeCoordinate.produce(f, loopPos), loopUnroll);
				}
			}

			this.defaultObjectScope = Integer.valueOf(prop.getProperty("DEFAULT_CLASS_SCOPE"));
			// Absent keys set these to null, replacing the defaults "z3" and "dot".
			this.solver = prop.getProperty("SOLVER");
			this.dotCommand = prop.getProperty("DOT_PATH");
			this.solverCommand = prop.getProperty("SOLVER_PATH");
			this.runMode = InspectJRunMode.valueOf(prop.getProperty("INSPECTJ_MODE"));
			this.methodMode = MethodMode.valueOf(prop.getProperty("METHOD_MODE"));

			// Absent boolean keys become false. Leaving out CHECK_EXCEPTION therefore turns
			// exception checking off, although the field defaults to true.
			this.checkLoopInv = Boolean.valueOf(prop.getProperty("CHECK_LOOP_INV"));
			this.autounroll = Boolean.valueOf(prop.getProperty("AUTO_UNROLL"));
			this.exception = Boolean.valueOf(prop.getProperty("CHECK_EXCEPTION"));
			this.genGraph = Boolean.valueOf(prop.getProperty("GENERATE_GRAPH"));
			this.optimizeUnsatCore = Boolean.valueOf(prop.getProperty("OPTIMIZE_UNSATCORE"));

			this.output = prop.getProperty("OUTPUT_PATH");

			this.unsigned = Boolean.valueOf(prop.getProperty("UNSIGNED"));
			this.mathint = Boolean.valueOf(prop.getProperty("MATHINT"));

			this.debug = Boolean.valueOf(prop.getProperty("DEBUG"));
			this.logLevel = Level.parse(prop.getProperty("LOGLEVEL"));

		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * Log the configurations of system.
	 */
	public void logConfiguration() {
		// Only fields declared in this class are listed, including private and static ones;
		// inherited JmlOptions fields are not. If access fails, the fields gathered so far are
		// still logged.
		Field[] fields = InspectJConfigure.class.getDeclaredFields();

		StringBuilder sb = new StringBuilder();
		sb.append(String.format("%d fields:%n", fields.length));

		try {
			for (Field field : fields) {
				sb.append(String.format("%s := %s%n", field.getName(), field.get(this)));
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

		Logging.log(Level.CONFIG, sb.toString());
	}
	
	public boolean isAbstraction() {
		return abstraction;
	}
	
	/**
	 * Set the object scope.
	 * @param objectScope the objectScope to set
	 */
	public void setObjectScope(HashMap<String, Integer> objectScope) {
		// Stores the caller's map itself, so later changes by the caller change the scopes
		// returned by getScope.
		this.objectScope = objectScope;
	}

	/**
	 * Put a loop to be unrolled.
	 * 
	 * @param cc
	 *            the code coordinate for loop statement
	 * @param loopNum
	 *            the number of the loops
	 */
	public void putLoopUnroll(CodeCoordinate cc, int loopNum) {
		unrolls.put(cc, loopNum);
	}

	/**
	 * Get the loop unroll.
	 * 
	 * @param cc
	 *            the code coordinate
	 * @return the loop unrolls
	 */
	public int getLoopUnroll(CodeCoordinate cc) {
		// Loops without an explicit entry use defaultUnroll.
		if (unrolls.containsKey(cc)) {
			return unrolls.get(cc);
		} else {
			return getUnroll();
		}
	}
	/**
	 * Set JMLSourceMethod
	 * */
	public void setJMLSourceMethod(JmlSourceMethod jmlsm){
		this.jmlsourcemethod=jmlsm;
	}
	
	/**
	 * Get JMLSourceMethod
	 * */
	public JmlSourceMethod getJmlSourceMethod(){
		return this.jmlsourcemethod;
	}

}
