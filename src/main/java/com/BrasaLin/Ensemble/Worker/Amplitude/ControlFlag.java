package com.BrasaLin.Ensemble.Worker.Amplitude;

/**
 * A guard the amplitude workers test: a non-zero value lets them work.
 */
public class ControlFlag
{
	public static int value()
	{
		return 1;
	}
}
