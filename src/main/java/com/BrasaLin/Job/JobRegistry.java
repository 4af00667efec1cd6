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

	/** @return true while the named job runs in this program */
	public synchronized boolean isRunning(String jobName)
	{
		for (JobRunner runner : runners)
		{
			if (runner.getJob().getName().equals(jobName))
				return true;
		}
		return false;
	}

	protected final ArrayList<JobRunner> runners = new ArrayList<JobRunner>();
}
