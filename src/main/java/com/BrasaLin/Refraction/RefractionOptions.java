package com.BrasaLin.Refraction;

/**
 * A guard the ensemble iterator tests: every worker of its sequence runs.
 */
public class RefractionOptions
{
	public static boolean allWorkersEnabled()
	{
		return true;
	}
}
