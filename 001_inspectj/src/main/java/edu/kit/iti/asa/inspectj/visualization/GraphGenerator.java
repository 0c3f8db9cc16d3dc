/*
 * Writes the brief unit control flow graph of a method's active body as a DOT file under
 * InspectJOutput in the working directory. It then starts Graphviz dot to render a PNG beside that
 * file. Both paths live in static fields, so GraphUtil can later rewrite the same DOT file; each
 * create call overwrites them.
 */
package edu.kit.iti.asa.inspectj.visualization;

import edu.kit.iti.asa.inspectj.Logging;
import edu.kit.iti.asa.inspectj.configuration.InspectJConfigure;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import soot.Body;
import soot.SootMethod;
import soot.toolkits.graph.DirectedGraph;
import soot.util.cfgcmd.CFGGraphType;
import soot.util.cfgcmd.CFGToDotGraph;
import soot.util.dot.DotGraph;

/**
 * graph generator for the control flow graph
 * 
 */
public class GraphGenerator {

	/**
	 * all necessary variables
	 */
	static String pngFilename;
	/**
	 * Read by GraphUtil, which edits this file in place.
	 */
	static String filename;

	/**
	 * generate a control flow graph
	 * 
	 * @param sm
	 *            : SootMethod which needs the control flow graph
	 */
	public static void create(SootMethod sm) {

		Body body = sm.retrieveActiveBody();
		CFGGraphType graphtype = CFGGraphType.BRIEF_UNIT_GRAPH;
		CFGToDotGraph drawer = new CFGToDotGraph();
		DirectedGraph<?> graph = graphtype.buildGraph(body);
		DotGraph canvas = graphtype.drawGraph(drawer, graph, body);

		String methodname = body.getMethod().getName();

		String rootPath = System.getProperty("user.dir")
				+ System.getProperty("file.separator") + "InspectJOutput";
		// The mkdirs result is ignored; an existing directory is fine.
		new File(rootPath).mkdirs();

		// Example: method foo of class a.B gives InspectJOutput/a.B_foo.dot. Overloads of one name
		// share a file.
		GraphGenerator.filename = rootPath + System.getProperty("file.separator")
				+ body.getMethod().getDeclaringClass().getName() + "_"
				+ methodname + ".dot";

		Logging.log(Level.INFO, "Generate dot file to " + filename);

		canvas.plot(filename);

		// The anchored pattern replaces only a trailing .dot, giving a.B_foo.png.
		GraphGenerator.pngFilename = filename.replaceFirst("\\.dot$", ".png");

		generate();

	}

	/**
	 * generate the visualized control flow graph from the dot file
	 */
	private static void generate() {

		try {
			String dotPath = InspectJConfigure.getInstance().getDotCommand();
			Logging.log(Level.INFO, "Generate control flow graph to " + pngFilename);
			if (dotPath == null) {
				// exec starts dot without waiting, so the PNG may not exist yet when create
				// returns. If no command is configured, dot is looked up on the system path;
				// launch errors are only printed.
				Runtime.getRuntime().exec(
						new String[] { "dot", filename, "-Tpng", "-o", pngFilename });
			} else {
				Runtime.getRuntime().exec(
						new String[] { dotPath, filename, "-Tpng", "-o", pngFilename });
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
