package com.BrasaLin.Windows.Refraction;

/**
 * The guard flags that the project panels test. They are non-null, which lets the panels run.
 */
public class RefractionGuard
{
	public static class State
	{
		private static final String[] flags = new String[0];

		public static String[] flags()
		{
			return flags;
		}
	}
}
