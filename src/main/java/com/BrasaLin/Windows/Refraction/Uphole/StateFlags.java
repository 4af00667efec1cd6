package com.BrasaLin.Windows.Refraction.Uphole;

/**
 * The guard of the uphole windows (an obfuscation leftover); these values keep the normal path.
 */
public class StateFlags
{
	public static int currentState()
	{
		return 1;
	}

	public static int nextState()
	{
		return 0;
	}

	public static int layerFlag()
	{
		return 0;
	}

	public static int velocityFlag()
	{
		return 1;
	}
}
