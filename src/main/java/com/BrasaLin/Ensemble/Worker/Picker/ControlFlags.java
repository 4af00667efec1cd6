package com.BrasaLin.Ensemble.Worker.Picker;

/**
 * Flags the picker worker keeps between runs (they only choose a button label).
 */
public class ControlFlags
{
	protected static int[] flags = null;

	public static int[] getFlags()
	{
		return flags;
	}

	public static void setFlags(int[] value)
	{
		flags = value;
	}
}
