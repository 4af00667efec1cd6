/*
 * A plain stand-in for the Paradigm Echos system (its host program and the native library behind this JNI
 * wrapper), which can not be had here. It lets the project's code run: the environment does not initialize
 * ("Paradigm Echos is not installed") and no survey is accessible.
 */
package com.BrasaLin.Echos;

public class XtParadigmSeisDataAttributeInfo
{
	public String getName()
	{
		return name;
	}

	public String getUnit()
	{
		return unit;
	}

	public String getKeyword()
	{
		return keyword;
	}

	public String getCategory()
	{
		return category;
	}

	public int getCount()
	{
		return count;
	}

	public int getLength()
	{
		return length;
	}

	public int getStep()
	{
		return step;
	}

	public int getOffset()
	{
		return offset;
	}

	public int getPriority()
	{
		return priority;
	}

	protected String name = "", unit = "", keyword = "", category = "";
	protected int count, length, step, offset, priority;
}
