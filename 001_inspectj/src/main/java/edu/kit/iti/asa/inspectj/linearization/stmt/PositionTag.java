/*
 * Soot tag that stores a statement's source file, method and line.
 */
package edu.kit.iti.asa.inspectj.linearization.stmt;

import soot.tagkit.Tag;

/**
 * Position of a statement in the source: file, method and line.
 */
public class PositionTag implements Tag {

	private final String file;
	private final String method;
	private final int line;

	public PositionTag(String file, String method, int line) {
		this.file = file;
		this.method = method;
		this.line = line;
	}

	@Override
	public String getName() {
		return "PositionTag";
	}

	@Override
	public byte[] getValue() {
		// Encodes the three fields as "file method line", separated by spaces, in the platform's
		// default charset.
		return String.format("%s %s %d", file, method, line).getBytes();
	}

	public String getFilePath() {
		return file;
	}

	public String getMethod() {
		return method;
	}

	public int getLineNumber() {
		return line;
	}

}
