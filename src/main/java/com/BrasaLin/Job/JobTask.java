package com.BrasaLin.Job;

import com.PecosCore.Data.ParameterTree;

/**
 * The work of a background job. JobManager.loadJob creates it by class name (public no-argument constructor)
 * and runs it in a JobRunner thread.
 */
public interface JobTask
{
	/**
	 * Runs the task; reports its stage and progress through the job
	 *
	 * @param parameters the job's parameter file
	 * @param job the job
	 */
	void run(ParameterTree parameters, Job2 job) throws Exception;
}
