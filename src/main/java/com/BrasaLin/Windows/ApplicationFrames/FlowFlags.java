package com.BrasaLin.Windows.ApplicationFrames;

/**
 * Guard flags of the window menu; non-null so the normal path runs.
 */
public class FlowFlags
{
	private static final int[] flags = new int[0];

	public static int[] flags()
	{
		return flags;
	}
}
