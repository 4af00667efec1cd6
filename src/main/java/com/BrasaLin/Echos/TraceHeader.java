package com.BrasaLin.Echos;

/**
 * The gather reference that EchosTraceXml.parseTraceHeader reads from a trace XML element.
 */
public class TraceHeader
{
	public String surveyName = "", surveyId = "", lineName = "";
	public int sampleFormat, traceIndex = -1;
	public long gatherId;
}
