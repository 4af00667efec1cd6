package com.BrasaLin.Ensemble.Worker.ModelTimeShifts;

/**
 * A guard the model time-shift worker tests: it works while the state is active.
 */
public class FlowState
{
	protected static boolean active = true;

	public static boolean isActive()
	{
		return active;
	}
}
