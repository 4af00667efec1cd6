package com.BrasaLin.Action.Import;

/**
 * The guard lines of the 2-D crooked-line SEG-Y import (an obfuscation leftover); null keeps the normal path.
 */
public class ImportState
{
	public static String[] lines()
	{
		return null;
	}
}
