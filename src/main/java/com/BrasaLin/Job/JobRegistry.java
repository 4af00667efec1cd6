package com.BrasaLin.Job;

import java.util.ArrayList;

/**
 * The jobs running in this program.
 */
public class JobRegistry
{
	public synchronized void register(JobRunner runner)
	{
		runners.add(runner);
	}

	public synchronized void unregister(JobRunner runner)
	{
		runners.remove(runner);
	}

	protected final ArrayList<JobRunner> runners = new ArrayList<JobRunner>();
}
