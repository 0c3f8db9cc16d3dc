package edu.kit.iti.asa.inspectj.application.slicing.smt;

import soot.tagkit.Tag;

/**
 * Tag of a statement: the name of its method and its code coordinate,
 * added by CodeCoodinationTransformer next to Soot's LineNumberTag.
 */
public class CodeCoordinateTag implements Tag
{
	private final String method;
	private final CodeCoordinate codeCoordinate;
	
	public CodeCoordinateTag(String method, CodeCoordinate codeCoordinate)
	{
		this.method = method;
		this.codeCoordinate = codeCoordinate;
	}
	
	@Override
	public String getName()
	{
		// The name under which SiteInliner looks the tag up with getTag.
		return "CodeCoordinateTag";
	}
	
	@Override
	public byte[] getValue()
	{
		// The coordinate's text, encoded in the platform default charset.
		return codeCoordinate.toString().getBytes();
	}
	
	public String getMethod() 
	{
		return this.method;
	}
	
	public CodeCoordinate getCodeCoordinate() 
	{
		return this.codeCoordinate;
	}
}
