package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/**
 * A guard the model time-shift worker tests: processing is enabled.
 */
public class ProcessingGate
{
	public static boolean isEnabled()
	{
		return true;
	}
}
