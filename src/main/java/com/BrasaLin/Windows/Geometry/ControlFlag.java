package com.BrasaLin.Windows.Geometry;

/**
 * A guard the geometry check panel tests (an obfuscation leftover): a non-zero value keeps the
 * normal path.
 */
public class ControlFlag
{
	public static int get()
	{
		return 1;
	}
}
