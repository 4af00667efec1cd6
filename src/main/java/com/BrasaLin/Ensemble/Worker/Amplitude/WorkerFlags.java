package com.BrasaLin.Ensemble.Worker.Amplitude;

/**
 * A guard the amplitude workers test: zero lets them work.
 */
public class WorkerFlags
{
	public static int current()
	{
		return 0;
	}
}
