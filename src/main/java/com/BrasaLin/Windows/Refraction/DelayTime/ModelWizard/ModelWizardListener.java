package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

/**
 * Told when a delay-time model (the source) changes: its records, their values or its names.
 */
public interface ModelWizardListener
{
	void onOwnerChanged(Object source, String action);
}
