package com.BrasaLin.Windows.Echos;

/**
 * The Echos wizard page that asks the survey's secondary question (the line column).
 */
@SuppressWarnings("serial")
public class ParamsStep extends ConfigPage
{
	public ParamsStep(SurveyState settings)
	{
		super(settings.secondaryQuestion);
	}

	@Override
	public boolean canProceed()
	{
		return true;
	}
}
