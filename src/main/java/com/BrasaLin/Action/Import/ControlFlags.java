package com.BrasaLin.Action.Import;

/**
 * The guard flags of the volume SEG-Y import (an obfuscation leftover); null keeps the normal path.
 */
public class ControlFlags
{
	public static String[] current()
	{
		return null;
	}
}
