package com.PecosCore.Shared;

/**
 * Prints the memory the Java runtime uses, for following long imports.
 */
public class MemoryMonitor
{
	private static final MemoryMonitor instance = new MemoryMonitor();

	public static MemoryMonitor singleton()
	{
		return instance;
	}

	public void print_runtime(String label)
	{
		Runtime runtime = Runtime.getRuntime();
		long mb = 1024L * 1024L;
		System.out.println(label + " used " + (runtime.totalMemory() - runtime.freeMemory()) / mb
				+ " MB, free " + runtime.freeMemory() / mb + " MB, max " + runtime.maxMemory() / mb + " MB");
	}
}
