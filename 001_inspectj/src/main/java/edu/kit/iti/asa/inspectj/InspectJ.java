package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.application.AbstractInspectJEngine;
import edu.kit.iti.asa.inspectj.application.cegar.InspectJCegar;
import edu.kit.iti.asa.inspectj.application.computeLoop.InspectJLoopBoundsComputer;
import edu.kit.iti.asa.inspectj.application.simulate.InspectJSimulator;
import edu.kit.iti.asa.inspectj.application.slicing.abstraction.InspectJAbstraction;
import edu.kit.iti.asa.inspectj.application.slicing.validation.InspectJValidation;
import edu.kit.iti.asa.inspectj.application.verify.InspectJVerifier;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;
import edu.kit.iti.asa.inspectj.configuration.InspectJRunMode;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

/**
 * Main entry point of the InspectJ...
 */
public class InspectJ {

	/**
	 * Initializes the InspectJ prototype with the given command line parameters.
	 * 
	 * 
	 * @param args
	 *            command line arguments
	 */
	public InspectJ(String[] args) {
		// Load general configuration file
		InspectJConfigure.getInstance().loadConfigFile("inspectj.properties");
		// Order matters here. Logging.init reads the log level, debug flag and output folder from
		// the configuration, so it must follow init(args). logConfiguration must follow
		// Logging.init so that it has handlers to write to.
		InspectJConfigure.getInstance().init(args);
		Logging.init();
		InspectJConfigure.getInstance().logConfiguration();
		Logging.log(Level.INFO, "configuration of InspectJ ...");
	}

	/**
	 * Main entry point for the InspectJ applications. This method starts the
	 * InspectJ prototype and checks the Java method provided in the command line
	 * arguments of this method.
	 * 
	 * @param args
	 *            command line arguments
	 */
	public static void main(String[] args) {
		long start = System.nanoTime();
		InspectJ ij = new InspectJ(args);
		ij.run();
		// Nanoseconds to seconds; 2_500_000_000 ns gives 2.5. The time includes loading the
		// configuration, not only the engine run.
		double time = (System.nanoTime() - start) * 1e-9;
		Logging.log(Level.INFO,
				String.format("InspectJ tooks %s s in total run.", time));
		printResult(time);
	}

	/**
	 * Appends one CSV row to result.csv in the working directory: class, method, default object
	 * scope, bitwidth, unroll, seconds. The file is opened in append mode, so rows from earlier
	 * runs stay and no header is written. An IOException is printed and otherwise ignored.
	 */
	private static void printResult(double time) {
		try {
			InspectJConfigure config = InspectJConfigure.getInstance();
			String statefilePath = "result.csv";
			System.out.println("Saving result to file " + statefilePath + " ... ");
			File file = new File(statefilePath);
			PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
					file.getCanonicalPath(), true)));
			StringBuffer key = new StringBuffer();
			key.append(config.getClassName() + ",");
			key.append(config.getMethodName() + ",");
			key.append(config.getDefaultObjectScope() + ",");
			key.append(config.getBitwidth() + ",");
			key.append(config.getUnroll() + ",");
			key.append(time);
			out.write(key.toString() + "\n");
			out.flush();
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Executes the InspectJ prototype with the given command line
	 * parameters.
	 * 
	 */
	private void run() {
		AbstractInspectJEngine engine = null;

		InspectJRunMode rm = InspectJConfigure.getInstance().getRunMode();
		if (rm.equals(InspectJRunMode.Simulation))
			engine = new InspectJSimulator();
		else if (rm.equals(InspectJRunMode.Verification))
			engine = new InspectJVerifier();
		else if (rm.equals(InspectJRunMode.Unrolling))
			engine = new InspectJLoopBoundsComputer();
		else if (rm.equals(InspectJRunMode.Abstraction))
			engine = new InspectJAbstraction();
		else if (rm.equals(InspectJRunMode.CEGAR))
			engine = new InspectJCegar();
		else if (rm.equals(InspectJRunMode.Validation))
			engine = new InspectJValidation();

		// Every run mode must map to an engine above. A mode that matches no branch leaves engine
		// null, and this call then throws NullPointerException.
		engine.run();
	}
}
