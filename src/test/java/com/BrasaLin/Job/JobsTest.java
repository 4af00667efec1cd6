/*
 * Runs jobs through the JobManager singleton by loading CountingTask under its class name, then
 * polls each job's status until it finishes. JobTableModel then has to list both jobs with their
 * status, error and progress, and halting a row deletes that job. The last part starts a long job
 * again and halts it while it works, then waits for its runner to leave the registry. The
 * manager's home directory is set to a fresh temporary one first, so that only the jobs made here
 * exist.
 */
package com.BrasaLin.Job;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.PecosCore.Data.ParameterTree;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The background job manager runs a job by class name and the job list shows it */
public class JobsTest
{
	/** A task that waits the parameter's limit (ms), or fails when the limit is negative */
	public static class CountingTask implements JobTask
	{
		@Override
		public void run(ParameterTree parameters, Job2 job) throws Exception
		{
			// A missing "limit" reads as 0, so there is no wait. A negative limit throws, and the
			// manager reports that as FinishedFailure with this message.
			int limit = parameters.int_get("limit", 0);
			if (limit < 0)
				throw new Exception("negative limit");
			Thread.sleep(limit);
			// The finished job's listed progress is checked below as 100, not this 50.
			job.setProgress(50);
		}
	}

	private static Job2 runJob(String name, int limit) throws Exception
	{
		// The job must be added before startJob, which reads and writes that job's parameter path.
		JobManager.getInstance().addJob(new Job2(name));
		startJob(name, limit);
		JobManager manager = JobManager.getInstance();
		// Polls up to 200 times, 25 ms apart (about 5 s), until the status name starts with
		// "Finished", which covers both success and failure. It returns the job whatever its
		// status is by then.
		for (int i = 0; i < 200 && manager.getJob(name).getStatus().name().startsWith("Finished") == false; i++)
			Thread.sleep(25);
		return manager.getJob(name);
	}

	private static void startJob(String name, int limit) throws Exception
	{
		JobManager manager = JobManager.getInstance();
		ParameterTree parameters = new ParameterTree();
		// The job's saved parameters are read, only "limit" is changed, and they are written back,
		// so loadJob runs the task with the new limit.
		parameters.read(manager.getParameterPath(name));
		parameters.int_put("limit", limit);
		parameters.save(manager.getParameterPath(name));
		manager.loadJob(name, CountingTask.class.getName());
	}

	@Test
	void jobRunsByClassNameAndIsListed() throws Exception
	{
		// This has to come first: with an empty home, the table holds exactly the two jobs run
		// here.
		JobManager.getInstance().setHomeDirectory(Files.createTempDirectory("jobs").toString());
		assertEquals(JobQuery.FinishedSuccess, runJob("good", 5).getStatus());
		Job2 failed = runJob("bad", -1);
		assertEquals(JobQuery.FinishedFailure, failed.getStatus());
		assertEquals("negative limit", failed.getException().getMessage());

		JobTableModel table = new JobTableModel();
		assertEquals(2, table.getRowCount());
		// Row order is not assumed, so the row of "good" is looked up by its name.
		int good = table.getValueAt(0, 0).equals("good") ? 0 : 1;
		assertEquals(JobQuery.FinishedSuccess.toString(), table.getValueAt(good, 1));
		assertTrue(String.valueOf(table.getValueAt(1 - good, 2)).endsWith("negative limit"), "the failed job shows its error");
		assertEquals(100, table.getValueAt(good, 3));
		table.haltJobs(new int[] { 1 - good });
		assertEquals(1, table.getRowCount(), "halting deletes the job");
		assertTrue(JobManager.getInstance().listJobs().contains("good"));

		// A 60 s wait keeps the rerun job in Working while its table row is read.
		startJob("good", 60000);
		for (int i = 0; i < 200 && JobManager.getInstance().getJob("good").getStatus() != JobQuery.Working; i++)
			Thread.sleep(25);
		// The table is reloaded so that it shows the rerun's current state rather than the earlier
		// rows.
		table.reload();
		assertEquals(0, table.getValueAt(0, 3), "a job run again starts with no progress");
		assertEquals("", table.getValueAt(0, 6), "and no end time while it works");
		table.haltJobs(new int[] { 0 });
		JobRegistry registry = JobManager.getInstance().getRegistry();
		// Waits up to 80 times 25 ms (2 s) for the halted job's runner to be removed.
		for (int i = 0; i < 80 && registry.runners.isEmpty() == false; i++)
			Thread.sleep(25);
		assertTrue(registry.runners.isEmpty(), "a halted job stops");
		assertEquals(0, JobManager.getInstance().listJobs().size(), "and stays deleted");
	}
}
