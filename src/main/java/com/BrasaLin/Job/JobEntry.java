package com.BrasaLin.Job;

/**
 * Receives the changes of a job; registered with JobManager.saveEntry under a job name ("" for every job).
 */
public interface JobEntry
{
	/**
	 * A job was stored or deleted
	 *
	 * @param whichKey the job name
	 * @param oldEntry the job as it was stored before, or null
	 * @param newEntry the job as it is stored now, or null when deleted
	 */
	void onJobChanged(String whichKey, Job2 oldEntry, Job2 newEntry);
}
