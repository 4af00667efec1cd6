package com.BrasaLin.Ensemble.Worker.Filter;

/**
 * A guard the smoothing worker tests: the worker is not stopped.
 */
public class Worker_Base
{
	public static boolean isStopped()
	{
		return false;
	}
}
