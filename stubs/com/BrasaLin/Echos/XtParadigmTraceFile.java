/*
 * A plain stand-in for the Paradigm Echos system (its host program and the native library behind this JNI
 * wrapper), which can not be had here. It lets the project's code run: the environment does not initialize
 * ("Paradigm Echos is not installed") and no survey is accessible.
 */
package com.BrasaLin.Echos;

public class XtParadigmTraceFile
{
	public XtParadigmTraceFile(XtParadigmFileRec record)
	{
	}

	public boolean exists()
	{
		return false;
	}

	public long length()
	{
		return 0;
	}

	public boolean open()
	{
		return false;
	}

	public void close()
	{
	}

	public int getOpenState()
	{
		return 0;
	}

	public String getFileName()
	{
		return "";
	}

	public int getNumSamples()
	{
		return 0;
	}

	public long getNumTraces()
	{
		return 0;
	}

	public void setReadOption(String option)
	{
	}

	public void setAccessMode(String mode)
	{
	}

	public void readTrace(TraceCursor cursor, int numSamples, int firstSample, XtTraceHeader header, long traceId) throws Exception
	{
		throw new Exception(XtParadigmSurvey.NOT_INSTALLED);
	}
}
