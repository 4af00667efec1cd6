package com.BrasaLin.Stack;

/**
 * The guard flag of the horizon store (an obfuscation leftover); 0 keeps the normal path.
 */
public class ControlFlags
{
	public static int getFlag()
	{
		return 0;
	}
}
