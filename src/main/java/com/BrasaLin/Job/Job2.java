/*
 * Holds one job's name, status, stage, progress, error and times, and moves them to and from its
 * job file. load fills a job from a file, using defaults for missing entries. save first reads the
 * existing file, then writes beside it and moves the result over it. setProgress reaches the file
 * through the JobManager's database, but only once the job has a path to an existing file. That
 * path is set by load or by a successful save. Status, stage, progress and exception are volatile,
 * so other threads see the task's latest values.
 */
package com.BrasaLin.Job;

import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.ExceptionMonitor;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Date;

/**
 * A background job: its name, state, stage, progress and times. It is stored in its job file
 * (a ParameterTree, which keeps any other entries of the file, such as the job's parameters; written whole
 * so that a reader never sees half a file).
 */
public class Job2
{
	public Job2(String name)
	{
		this.name = name;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// File
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public static Job2 load(String path)
	{
		ParameterTree tree = new ParameterTree();
		// The result of read is ignored, so a missing or unreadable file gives the defaults below.
		// These are the file's name as job name, Submitted, an empty stage, progress 0 and times
		// at 0.
		tree.read(path);

		Job2 job = new Job2(tree.string_get(NAME_KEY, new File(path).getName()));
		// valueOf throws IllegalArgumentException when the stored status text is not a JobQuery
		// constant.
		job.status = JobQuery.valueOf(tree.string_get(STATUS_KEY, JobQuery.Submitted.name()));
		job.stage = tree.string_get(STAGE_KEY, "");
		job.progress = tree.double_get(PROGRESS_KEY, 0);
		job.submitTime = new Date(tree.long_get(SUBMIT_KEY, 0));
		job.startTime = new Date(tree.long_get(START_KEY, 0));
		job.endTime = new Date(tree.long_get(END_KEY, 0));
		// Only the error's message is stored, so a loaded job has a plain Exception with that text
		// and not the original type.
		if (tree.string_exists(ERROR_KEY))
			job.exception = new Exception(tree.string_get(ERROR_KEY));
		job.path = path;
		return job;
	}

	public void save(String path) throws Exception
	{
		ParameterTree tree = new ParameterTree();
		// Reading the current file first keeps its other entries, such as the job's parameters,
		// when the known keys are overwritten.
		tree.read(path);

		tree.string_put(NAME_KEY, name);
		tree.string_put(STATUS_KEY, status.name());
		tree.string_put(STAGE_KEY, stage);
		tree.double_put(PROGRESS_KEY, progress);
		tree.long_put(SUBMIT_KEY, submitTime.getTime());
		tree.long_put(START_KEY, startTime.getTime());
		tree.long_put(END_KEY, endTime.getTime());
		if (exception != null)
			tree.string_put(ERROR_KEY, exception.getMessage() != null ? exception.getMessage() : exception.toString());
		// Writing to path + ".tmp" and then moving it over the file means the file is replaced
		// whole. Files.move throws when the file system cannot move atomically.
		tree.save(path + ".tmp");
		Files.move(Paths.get(path + ".tmp"), Paths.get(path), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		// path is set only after the move succeeds, so later store calls write to a file that
		// exists.
		this.path = path;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Reporting (from the task)
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public void setProgress(double progress)
	{
		this.progress = progress;
		// Each progress report rewrites the job file and notifies the change receivers.
		store();
	}

	protected void store()
	{
		try
		{
			// store writes only a job already on disk, so reports from a job that was never added
			// create no file. Any failure goes to ExceptionMonitor, so the reporting task keeps
			// running.
			if (path != null && new File(path).isFile())
				JobManager.getInstance().getDatabase().saveJob(this, path);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Access
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public String getName()
	{
		return name;
	}

	public JobQuery getStatus()
	{
		return status;
	}

	public String getStage()
	{
		return stage;
	}

	public double getProgress()
	{
		return progress;
	}

	public Exception getException()
	{
		return exception;
	}

	public Date getSubmitTime()
	{
		return submitTime;
	}

	public Date getStartTime()
	{
		return startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public Date getCurrentTime()
	{
		return new Date();
	}

	/** Guard (obfuscation leftover): null on the normal path */
	public static String getActiveName()
	{
		return null;
	}

	@Override
	public String toString()
	{
		return name;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members
	///////////////////////////////////////////////////////////////////////////////////////////////////
	protected static final String NAME_KEY = "jobName";
	protected static final String STATUS_KEY = "jobStatus";
	protected static final String STAGE_KEY = "jobStage";
	protected static final String PROGRESS_KEY = "jobProgress";
	protected static final String SUBMIT_KEY = "jobSubmitTime";
	protected static final String START_KEY = "jobStartTime";
	protected static final String END_KEY = "jobEndTime";
	protected static final String ERROR_KEY = "jobError";

	protected final String name;
	protected volatile JobQuery status = JobQuery.Submitted;
	protected volatile String stage = "";
	protected volatile double progress;
	protected volatile Exception exception;
	/**
	 * Submit time defaults to the job's creation. Start and end stay at time 0 until they are set.
	 */
	protected Date submitTime = new Date();
	protected Date startTime = new Date(0);
	protected Date endTime = new Date(0);
	protected String path;
}
