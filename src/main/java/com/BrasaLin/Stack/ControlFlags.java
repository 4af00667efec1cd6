package com.BrasaLin.Stack;

/**
 * The guard flags of the horizon store (obfuscation leftovers): getFlag() != 0 and getAltFlag() == 0 keep the normal path.
 */
public class ControlFlags
{
	public static int getFlag()
	{
		return 1;
	}

	public static int getAltFlag()
	{
		return 0;
	}
}
