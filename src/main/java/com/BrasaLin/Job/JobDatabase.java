package com.BrasaLin.Job;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * The jobs' persistent storage: one job file per job in the job data folder (JobManager names the paths),
 * and the JobEntry receivers of job changes.
 */
public class JobDatabase
{
	public JobDatabase(String directory)
	{
		this.directory = directory;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Jobs
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public void addJob(Job2 job) throws Exception
	{
		saveJob(job, JobManager.getInstance().getJobPath(job.getName()));
	}

	/**
	 * Writes the job to the file and tells the receivers
	 */
	public void saveJob(Job2 job, String path) throws Exception
	{
		Job2 oldEntry = new File(path).isFile() ? Job2.load(path) : null;
		job.save(path);
		fireJobChanged(job.getName(), oldEntry, job);
	}

	public void removeJob(Job2 job) throws Exception
	{
		deleteJob(job.getName());
	}

	/**
	 * Halts the job where it runs and deletes its files: job, parameters, state and log
	 */
	public void deleteJob(String jobName) throws Exception
	{
		if (jobName == null)
			return;

		Job2 oldEntry = getJob(jobName);
		JobManager manager = JobManager.getInstance();
		manager.getRegistry().halt(jobName);
		new File(manager.getJobPath(jobName)).delete();
		new File(manager.getParameterPath(jobName)).delete();
		new File(manager.getStatePath(jobName)).delete();
		new File(manager.getLogPath(jobName)).delete();
		fireJobChanged(jobName, oldEntry, null);
	}

	public boolean containsJob(Job2 job) throws Exception
	{
		return new File(JobManager.getInstance().getJobPath(job.getName())).isFile();
	}

	/** @return the stored job, or null */
	public Job2 getJob(String jobName) throws Exception
	{
		if (jobName == null)
			return null;

		String path = JobManager.getInstance().getJobPath(jobName);
		return new File(path).isFile() ? Job2.load(path) : null;
	}

	/** @return the names of the stored jobs, sorted */
	public ArrayList<String> listJobs() throws Exception
	{
		String suffix = new File(JobManager.getInstance().getJobPath("")).getName();
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(directory).listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				String fileName = file.getName();
				if (file.isFile() && fileName.endsWith(suffix) && fileName.length() > suffix.length())
					names.add(fileName.substring(0, fileName.length() - suffix.length()));
			}
		}
		Collections.sort(names);
		return names;
	}

	/** @return the names of the stored jobs in the state */
	public ArrayList<String> findJobs(JobQuery query) throws Exception
	{
		ArrayList<String> names = new ArrayList<String>();
		for (String name : listJobs())
		{
			Job2 job = getJob(name);
			if (job != null && job.getStatus() == query)
				names.add(name);
		}
		return names;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Receivers of job changes ("" names every job)
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public synchronized void saveEntry(String jobName, JobEntry entry)
	{
		if (jobName == null || hasEntry(jobName, entry))
			return;
		if (!entries.containsKey(jobName))
			entries.put(jobName, new ArrayList<JobEntry>());
		entries.get(jobName).add(entry);
	}

	public synchronized boolean hasEntry(String jobName, JobEntry entry)
	{
		return entries.containsKey(jobName) && entries.get(jobName).contains(entry);
	}

	public synchronized void deleteEntry(JobEntry entry)
	{
		for (ArrayList<JobEntry> list : entries.values())
			list.remove(entry);
	}

	protected void fireJobChanged(String jobName, Job2 oldEntry, Job2 newEntry)
	{
		ArrayList<JobEntry> receivers = new ArrayList<JobEntry>();
		synchronized (this)
		{
			if (entries.containsKey(jobName))
				receivers.addAll(entries.get(jobName));
			if (entries.containsKey(""))
				receivers.addAll(entries.get(""));
		}
		for (JobEntry entry : receivers)
			entry.onJobChanged(jobName, oldEntry, newEntry);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members
	///////////////////////////////////////////////////////////////////////////////////////////////////
	protected final String directory;
	protected final HashMap<String, ArrayList<JobEntry>> entries = new HashMap<String, ArrayList<JobEntry>>();
}
