/*
 * A plain stand-in for the Paradigm Echos system (its host program and the native library behind this JNI
 * wrapper), which can not be had here. It lets the project's code run: the environment does not initialize
 * ("Paradigm Echos is not installed") and no survey is accessible.
 */
package com.BrasaLin.Echos;

public class XtParadigmTfGather
{
	public int getHeaderIndex(String headerId)
	{
		return -1;
	}

	public DataType2 getHeaderType(String headerId)
	{
		return null;
	}

	public int getNumSamples()
	{
		return 0;
	}

	public int getNumTraces()
	{
		return 0;
	}

	public int getIntHeader(int trace, int index)
	{
		return 0;
	}

	public float getFloatHeader(int trace, int index)
	{
		return 0;
	}

	public double getDoubleHeader(int trace, int index)
	{
		return 0;
	}

	public double getSampleInterval()
	{
		return 0;
	}

	public void readTrace(int trace, TraceCursor cursor, int numSamples) throws Exception
	{
		throw new Exception(XtParadigmSurvey.NOT_INSTALLED);
	}
}
