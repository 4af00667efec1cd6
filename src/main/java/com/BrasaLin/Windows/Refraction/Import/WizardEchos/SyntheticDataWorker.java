package com.BrasaLin.Windows.Refraction.Import.WizardEchos;

import com.BrasaLin.Echos.EchosTrace;
import com.BrasaLin.Echos.XtParadigmSurvey;

import java.util.ArrayList;

/**
 * The state of the Echos trace import pages (KeyEntryPage, ImportSelectionPage), under the name those pages give
 * it: the survey entered and opened, the traces selected, their trace XML and the last trace file checked.
 * getAttempts is a guard holder, 0 in the normal flow.
 */
public class SyntheticDataWorker
{
	public static int getAttempts()
	{
		return attempts;
	}

	public String surveyName = "", surveyId = "";
	public int lineIndex;
	public XtParadigmSurvey survey;
	public int[] selectedTraces;
	public ArrayList<String> traceXmlList;
	public EchosTrace traceFile;

	protected static int attempts;
}
