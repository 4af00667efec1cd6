package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The types of the records (layers) of a delay-time model: the free (surface) layer, a refracting layer,
 * the base, and a layer given by an uphole survey.
 */
public enum ModelType
{
	Free, Refracting, Base, UpholeSurvey
}
