/*
 * Wraps a single java.util.logging logger that is set up from InspectJConfigure. init must run
 * after the configuration is loaded, because it reads the log level, the debug flag and the output
 * folder from it.
 */
package edu.kit.iti.asa.inspectj;

import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;

import java.io.File;
import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class Logging {

	private static Logger logger = Logger.getLogger(Logging.class.getName());

	public static void init() {
		Level level = InspectJConfigure.getInstance().getLogLevel();
		// Resetting the log manager removes all handlers, including the root console handler, so
		// messages are not printed twice and a repeated init does not stack handlers.
		LogManager.getLogManager().reset();
		logger.setLevel(level);
		try {
			MyFormatter formatter = new MyFormatter();

			// This block configures the logger
			if (InspectJConfigure.getInstance().isDebug()) {
				// In debug mode the log goes to the working directory, then the configured output
				// folder, then inspectj.log, and any missing folders are created first.
				String s = System.getProperty("user.dir")
						+ System.getProperty("file.separator")
						+ InspectJConfigure.getInstance().getOutPut();
				new File(s).mkdirs();
				String f = s + System.getProperty("file.separator")
						+ "inspectj.log";
				Handler fileHandler = new FileHandler(f);
				fileHandler.setFormatter(formatter);
				fileHandler.setLevel(level);
				logger.addHandler(fileHandler);
			}
			Handler streamHandle = new ConsoleHandler();
			streamHandle.setLevel(level);
			streamHandle.setFormatter(formatter);
			logger.addHandler(streamHandle);

		} catch (SecurityException e) {
			// If the file handler cannot be created, the exception is printed and the console
			// handler below is not added either.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void log(Level level, String msg) {
		logger.log(level, msg);
	}

}
