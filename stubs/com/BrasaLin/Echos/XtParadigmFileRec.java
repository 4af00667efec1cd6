/*
 * A plain stand-in for the Paradigm Echos system (its host program and the native library behind this JNI
 * wrapper), which can not be had here. It lets the project's code run: the environment does not initialize
 * ("Paradigm Echos is not installed") and no survey is accessible.
 */
package com.BrasaLin.Echos;

public class XtParadigmFileRec
{
	public long getGatherId()
	{
		return gatherId;
	}

	public String getLineName()
	{
		return lineName;
	}

	public int getNumTraces()
	{
		return numTraces;
	}

	public int getSampleFormat()
	{
		return sampleFormat;
	}

	protected long gatherId;
	protected String lineName = "";
	protected int numTraces, sampleFormat;
}
