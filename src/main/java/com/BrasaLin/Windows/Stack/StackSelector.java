package com.BrasaLin.Windows.Stack;

/**
 * The guard of the stack windows (an obfuscation leftover); null keeps the normal path.
 */
public class StackSelector
{
	public static String[] getSelectorStrings()
	{
		return null;
	}
}
