package com.BrasaLin.Windows.Geometry;

/**
 * The guard flag of the group statistics table (an obfuscation leftover); 0 keeps the normal path.
 */
public class ControlFlags
{
	public static int current()
	{
		return 0;
	}
}
