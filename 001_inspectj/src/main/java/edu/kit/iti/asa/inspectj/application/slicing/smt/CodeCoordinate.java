/*
 * Gives out one shared CodeCoordinate per source position. produce looks up the file and line in a
 * static map and creates an entry only on the first request. Equal positions therefore yield the
 * same object. Each coordinate then collects facts about that position through its setters: parent
 * file and line lists, the assignable locals, the left-hand-side type, and the enclosing Soot
 * method and class.
 */
package edu.kit.iti.asa.inspectj.application.slicing.smt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import soot.Local;
import soot.SootClass;
import soot.SootMethod;
import soot.Type;

public class CodeCoordinate 
{
	/**
	 * Keyed by toString's form, the file path, an underscore and the line; only produce reads or
	 * fills this map.
	 */
	private static Map<String,CodeCoordinate> codeCordinates = new HashMap<String,CodeCoordinate>();
	
	List<String> parentFiles = new ArrayList<String>();
	List<Integer> parentLines = new ArrayList<Integer>();
	
	String filePath;
	int lineNum;
	
	Type lhsType;
	/**
	 * Null until setAssignables is called, unlike the parent lists, which start out empty.
	 */
	List<Local> assignables;
	SootMethod method;
	SootClass sc;
	
	/**
	 * Private, so instances come only from produce, keeping one object per file-and-line key.
	 */
	private CodeCoordinate(String file, int lineNumber)
	{
		this.filePath = file;
		this.lineNum = lineNumber;
	}
	
	public static CodeCoordinate produce(String f, int l) 
	{
		String name = f + "_" + l;
		if (codeCordinates.containsKey(name))
			return codeCordinates.get(name);
		
		CodeCoordinate cc = new CodeCoordinate(f, l);
		codeCordinates.put(cc.toString(), cc);
		
		return cc;
	}
	
	public void setParentFiles(List<String> parentFiles) 
	{
		this.parentFiles = parentFiles;
	}
	
	public void setParentLines(List<Integer> parentLines) 
	{
		this.parentLines = parentLines;
	}
	
	public void setAssignables(List<Local> locals) 
	{
		this.assignables = locals;
	}
	
	public List<Local> getAssignables() 
	{
		return this.assignables;
	}
	
	@Override
	public String toString()
	{		
		return filePath + "_" + lineNum;
	}
	
	public String getFilePath() 
	{
		return this.filePath;
	}
	
	public int getLineNum() 
	{
		return this.lineNum;
	}

	public void setLineNum(int lineNum) 
	{
		this.lineNum = lineNum;
	}
	
	public void setLHSType(Type type) 
	{
		this.lhsType = type;
	}
	
	public Type getLHSType() 
	{
		return this.lhsType;
	}

	public void setMethod(SootMethod method) 
	{
		this.method = method;		
	}
	
	public SootMethod getMethod() 
	{
		return this.method;		
	}

	public void setSootClass(SootClass sc) 
	{
		this.sc = sc;		
	}
	
	public SootClass getSootClass() 
	{
		return this.sc;		
	}
}
