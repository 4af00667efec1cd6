package com.BrasaLin.Job;

/**
 * The state of a job; JobManager.findJobs lists the jobs in one state.
 */
public enum JobQuery
{
	Submitted, Working, FinishedSuccess, FinishedFailure, FinishedHalted
}
