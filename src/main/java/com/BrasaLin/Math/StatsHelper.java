package com.BrasaLin.Math;

/**
 * Held by the synthetic-data workers; they call nothing on it yet.
 */
public class StatsHelper
{
	public StatsHelper()
	{
	}
}
