package com.BrasaLin.Echos;

import com.BrasaLin.Seismic.Echos.ComponentRegistry;

/**
 * An Echos trace file with the gather reference it was opened for (EchosTraceXml.parseTraceFile).
 */
public class EchosTrace
{
	public EchosTrace(ComponentRegistry registry, XtParadigmTraceFile file, String surveyName, String surveyId, String lineName,
			long gatherId, int sampleFormat, int traceIndex)
	{
		this.registry = registry;
		this.file = file;
		header.surveyName = surveyName;
		header.surveyId = surveyId;
		header.lineName = lineName;
		header.gatherId = gatherId;
		header.sampleFormat = sampleFormat;
		header.traceIndex = traceIndex;
	}

	public XtParadigmTraceFile getFile()
	{
		return file;
	}

	protected ComponentRegistry registry;
	protected XtParadigmTraceFile file;
	protected TraceHeader header = new TraceHeader();
}
