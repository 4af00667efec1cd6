package com.BrasaLin.Refraction;

/**
 * Checks on table columns. Its pass flags are guards (obfuscation leftovers) that keep the normal path:
 * first pass true, second pass false, enabled true, halted false.
 */
public class ColumnChecks
{
	public static boolean isFirstPass()
	{
		return true;
	}

	public static boolean isSecondPass()
	{
		return false;
	}

	public static boolean isEnabled()
	{
		return true;
	}

	public static boolean isHalted()
	{
		return false;
	}
}
