package com.BrasaLin.Ensemble.Worker.Filter;

/**
 * A guard the band-pass worker tests: no stop is requested.
 */
public class FilterGuard
{
	public static boolean stopRequested()
	{
		return false;
	}
}
