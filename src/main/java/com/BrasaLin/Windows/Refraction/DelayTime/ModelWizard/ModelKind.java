package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * The kinds of values a record of a delay-time model holds at each shot and receiver.
 */
public enum ModelKind
{
	Velocity, Elevation, DelayTime
}
