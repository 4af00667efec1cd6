package com.BrasaLin.Job;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;

import java.io.File;
import java.util.Date;

/**
 * The thread that runs one job's task, storing the job's state in its job file as it goes.
 */
public class JobRunner

	extends Thread
{
	public JobRunner(JobTask task, ParameterTree parameters, Job2 job, String path)
	{
		this.task = task;
		this.parameters = parameters;
		this.job = job;
		this.path = path;
	}

	@Override
	public void run()
	{
		try
		{
			job.status = JobQuery.Working;
			job.startTime = new Date();
			job.endTime = new Date(0);
			job.progress = 0;
			store();
			try
			{
				task.run(parameters, job);
				job.progress = 100;
				job.status = JobQuery.FinishedSuccess;
			}
			catch (InterruptedException e)
			{
				job.status = JobQuery.FinishedHalted;
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
				job.exception = e;
				job.status = JobQuery.FinishedFailure;
			}
			job.endTime = new Date();
			store();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		JobManager.getInstance().getRegistry().unregister(this);
	}

	/** Stores the job's state in its file, unless the job was deleted */
	protected void store() throws Exception
	{
		if (new File(path).isFile())
			JobManager.getInstance().getDatabase().saveJob(job, path);
	}

	protected final JobTask task;
	protected final ParameterTree parameters;
	protected final Job2 job;
	protected final String path;
}
