/*
 * A plain stand-in for the Paradigm Echos system (its host program and the native library behind this JNI
 * wrapper), which can not be had here. It lets the project's code run: the environment does not initialize
 * ("Paradigm Echos is not installed") and no survey is accessible.
 */
package com.BrasaLin.Echos;

public class XtParadigmSurvey
{
	public static final String NOT_INSTALLED = "Paradigm Echos is not installed";

	public XtParadigmSurvey(String key, int mode)
	{
	}

	public static boolean verifyKey(String entered, String stored)
	{
		return false;
	}

	public boolean isAccessible()
	{
		return false;
	}

	public String getErrorMessage()
	{
		return NOT_INSTALLED;
	}

	public int getLineCount()
	{
		return 0;
	}

	public XtLineInfo getLine(int index)
	{
		throw new IndexOutOfBoundsException(NOT_INSTALLED);
	}

	public XtParadigmFileRecList getFileRecList()
	{
		return new XtParadigmFileRecList();
	}
}
