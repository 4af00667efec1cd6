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
		this.file = file;
	}

	public XtParadigmTraceFile getFile()
	{
		return file;
	}

	protected XtParadigmTraceFile file;
}
