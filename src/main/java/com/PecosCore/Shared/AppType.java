package com.PecosCore.Shared;

/**
 * The kind of application this run is, set once by the start.
 */
public enum AppType
{
	Refraction, Velocity;

	private static AppType current = Refraction;

	public static void setCurrent(AppType type)
	{
		current = type;
	}

	public static boolean isRefraction()
	{
		return current == Refraction;
	}

	public static boolean isVelocity()
	{
		return current == Velocity;
	}
}
