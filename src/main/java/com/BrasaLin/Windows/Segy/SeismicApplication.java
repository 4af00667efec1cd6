package com.BrasaLin.Windows.Segy;

/**
 * Holds the flags that SegyHeaderWidget tests: a non-zero debug level and a zero debug mode are the
 * values under which it works normally.
 */
public class SeismicApplication
{
	public static int getDebugLevel()
	{
		return 1;
	}

	public static int getDebugMode()
	{
		return 0;
	}
}
