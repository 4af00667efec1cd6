package com.BrasaLin.Velocity;

/**
 * The guard of the velocity table (an obfuscation leftover); these values keep the normal path.
 */
public class Config
{
	public static boolean isEnabled()
	{
		return true;
	}

	public static boolean isHalted()
	{
		return false;
	}
}
