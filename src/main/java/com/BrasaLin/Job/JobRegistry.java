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

	/** Interrupts the runners of the named job */
	public synchronized void halt(String jobName)
	{
		for (JobRunner runner : runners)
			if (runner.job.getName().equals(jobName))
				runner.interrupt();
	}

	protected final ArrayList<JobRunner> runners = new ArrayList<JobRunner>();
}
