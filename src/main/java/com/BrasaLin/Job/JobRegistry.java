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

	/** Interrupts the runners of the named job and waits until they have stored their end (so a deleted job stays deleted) */
	public void halt(String jobName) throws InterruptedException
	{
		ArrayList<JobRunner> halted = new ArrayList<JobRunner>();
		synchronized (this)
		{
			for (JobRunner runner : runners)
				if (runner.job.getName().equals(jobName))
					halted.add(runner);
		}
		for (JobRunner runner : halted)
		{
			runner.interrupt();
			runner.join(5000);
		}
	}

	protected final ArrayList<JobRunner> runners = new ArrayList<JobRunner>();
}
