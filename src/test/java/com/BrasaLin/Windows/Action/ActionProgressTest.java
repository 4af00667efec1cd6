/*
 * Tests drive queued actions through ActionRunner, ActionWorker, the refraction context's queue
 * and progress windows, using Step, which records its name in the shared ran list and, if told to
 * wait, loops until cancelled or released. The run helper builds a progress panel on the Swing
 * thread, starts the worker, waits until the waiting step has begun, checks the bar, then presses
 * Cancel or Stop and joins the worker. Because ran is static, each test that reads it clears it
 * first, and the queue tests clear the context's runner so steps queued by earlier tests don't
 * shift the checked indices.
 */
package com.BrasaLin.Windows.Action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.AVO.SeismicProject;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.ActionWorker;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.IProgressMonitor;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/** Queued actions run in order with progress, and stop and cancel act on the queue */
public class ActionProgressTest
{
	/**
	 * Step names in the order their execute began; written from the worker thread and polled from
	 * the test thread.
	 */
	static final ArrayList<String> ran = new ArrayList<String>();

	/** Records its run; the waiting one runs until it is cancelled */
	static class Step extends ActionBase
	{
		/**
		 * With waits false, execute skips the loop and returns true at once; released is volatile
		 * so a write from another thread ends the loop.
		 */
		final boolean waits;
		volatile boolean released;

		Step(String name, boolean waits)
		{
			this.actionName = name;
			this.waits = waits;
		}

		@Override
		public boolean execute(IProgressMonitor monitor)
		{
			// Progress is set before the name is recorded, so once a test sees the name in ran,
			// the 50 % is already there for the bar.
			monitor.setPercentDone(50);
			ran.add(actionName);
			try
			{
				// Polls every 2 ms on the inherited cancelled flag and on released; whichever
				// turns true first ends the wait with true.
				while (waits && !cancelled && !released)
					Thread.sleep(2);
			}
			catch (InterruptedException e)
			{
				return false;
			}
			return true;
		}
	}

	/** The progress (%) the window's run has reached, as its bar shows it while the run goes on */
	public static double progress(ActionProgressDialog dialog)
	{
		return dialog.worker.getStatus().getProgress();
	}

	/**
	 * The runner must hold a step named wait, or the loop below never ends; cancel picks the
	 * Cancel button, otherwise Stop is pressed.
	 */
	private static ActionProgressPanel run(ActionRunner runner, boolean cancel) throws Exception
	{
		ActionWorker worker = new ActionWorker();
		worker.setRunner(runner);
		ActionProgressPanel[] panel = new ActionProgressPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new ActionProgressPanel(worker));
		worker.startWork();
		while (!ran.contains("wait"))
			Thread.sleep(5);
		SwingUtilities.invokeAndWait(() -> panel[0].updateView());
		// The bar counts in tenths of a percent: the step's 50 % reads as 500.
		assertEquals(500, panel[0].progressBar.getValue(), "the bar shows the running step's 50 %");
		SwingUtilities.invokeAndWait(() -> (cancel ? panel[0].cancelButton : panel[0].stopButton).doClick());
		// Waits at most 5 s; the view is refreshed afterwards so it shows the run's end state.
		worker.join(5000);
		SwingUtilities.invokeAndWait(() -> panel[0].updateView());
		assertTrue(worker.isFinished());
		return panel[0];
	}

	@Test
	void queueRunsInOrderAndCancels() throws Exception
	{
		ActionRunner runner = RefractionContext.getInstance().getActionRunner();
		runner.clear();
		RefractionContext.getInstance().queueAction(new Step("first", false));
		RefractionContext.getInstance().queueAction(new Step("wait", true));
		RefractionContext.getInstance().queueAction(new Step("last", false));
		ran.clear();
		run(runner, true);
		// Trace: first runs and is Done, wait is Cancelled inside its loop, last never starts and
		// is Skipped, so ran holds two names.
		assertEquals(2, ran.size(), "the action after the cancelled one is skipped");
		assertEquals("first", ran.get(0));
		assertEquals(ActionRunner.State.Done, runner.getState(0));
		assertEquals(ActionRunner.State.Cancelled, runner.getState(1));
		assertEquals(ActionRunner.State.Skipped, runner.getState(2));
	}

	@Test
	void queuedActionsRunOnce() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		context.getActionRunner().clear();
		ran.clear();
		context.queueAction(new Step("sort", false));
		// Each call runs the next queued step; the second call must run apply alone, not sort
		// again.
		context.doNextQueuedAction();
		context.queueAction(new Step("apply", false));
		context.doNextQueuedAction();
		assertEquals(java.util.Arrays.asList("sort", "apply"), ran, "an action that ran is not run again by the next one");
	}

	/** The sort's queue runs only what was queued, not an action the project ran alone before */
	@Test
	void actionRunAloneIsNotRunAgainByTheQueue() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		ran.clear();
		// qc runs outside the queue, so the later queued run must not repeat it.
		context.runAction(new Step("qc", false));
		context.queueAction(new Step("sort", false));
		context.doNextQueuedAction();
		assertEquals(java.util.Arrays.asList("qc", "sort"), ran, "the action run alone is not run again");
	}

	@Test
	void stopLetsTheRunningActionFinish() throws Exception
	{
		Step waiting = new Step("wait", true);
		// The overridden stop also releases the waiting step, so it leaves its loop and returns
		// true; that is why step 0 ends Done rather than Cancelled.
		ActionRunner runner = new ActionRunner()
		{
			@Override
			public void stop()
			{
				super.stop();
				waiting.released = true;
			}
		};
		runner.add(waiting);
		runner.add(new Step("last", false));
		ran.clear();
		run(runner, false);
		assertEquals(1, ran.size());
		assertEquals(ActionRunner.State.Done, runner.getState(0));
		assertEquals(ActionRunner.State.Skipped, runner.getState(1), "stop skips the rest");
	}

	@Test
	void cancelBeforeTheWorkerStartsHolds() throws Exception
	{
		ActionRunner runner = new ActionRunner();
		runner.add(new Step("first", false));
		ran.clear();
		ActionWorker worker = new ActionWorker();
		worker.setRunner(runner);
		// Cancel is issued before the worker exists as a thread; the step must still be Skipped
		// and never recorded.
		runner.cancel();
		worker.startWork();
		worker.join(5000);
		assertTrue(ran.isEmpty(), "the progress dialog's Cancel, pressed before its worker starts, holds");
		assertEquals(ActionRunner.State.Skipped, runner.getState(0));
	}

	/** A progress window closed before its run starts runs nothing later: its timer stops with it */
	@Test
	void windowClosedBeforeItsRunRunsNothing() throws Exception
	{
		ActionRunner runner = new ActionRunner();
		runner.add(new Step("closed", false));
		ran.clear();
		ActionProgressDialog dialog = RefractionProjects.show(ActionProgressDialog.class, () -> new ActionProgressDialog(runner));
		SwingUtilities.invokeAndWait(dialog::dispose);
		// Polls up to 1000 × 10 ms for the closed dialog's timer to stop before checking nothing
		// ran.
		for (int i = 0; i < 1000 && dialog.refreshTimer.isRunning(); i++)
			Thread.sleep(10);
		assertTrue(ran.isEmpty() && !dialog.worker.isAlive(), "the closed window's action is not run unseen");
	}

	/** A progress window closed while its action runs leaves the queue filled after it to its own run */
	@Test
	void windowClosedWhileItsActionRunsLeavesTheNextRun() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		Step closed = new Step("closed", true);
		ran.clear();
		// The waiting step keeps the first window's run busy while that window is closed and new
		// steps are queued.
		ActionProgressDialog first = RefractionProjects.show(ActionProgressDialog.class, () -> context.runAction(closed));
		while (!ran.contains("closed"))
			Thread.sleep(5);
		SwingUtilities.invokeAndWait(first::dispose);
		SwingUtilities.invokeAndWait(() -> { context.queueAction(new Step("cmp", false)); context.queueAction(new Step("sort", false)); });
		ActionProgressDialog next = RefractionProjects.show(ActionProgressDialog.class, context::doNextQueuedAction);
		// Releasing the step lets the first run end; the next window then runs cmp and sort, and
		// the test waits for it to close.
		closed.released = true;
		for (int i = 0; i < 1000 && next.isDisplayable(); i++)
			Thread.sleep(10);
		assertEquals(java.util.Arrays.asList("closed", "cmp", "sort"), ran, "the closed window's run does not run the sort too");
	}

	/** The progress dialog closes as the run ends, so a failed run's own message is kept in the exception monitor */
	@Test
	void failedRunLeavesItsMessage() throws Exception
	{
		// On a freshly opened project this action fails, and the last monitor entry must carry its
		// own message.
		RefractionProjects.open().runAction(new HybridGliDtAction());
		ExceptionMonitor monitor = ExceptionMonitor.instance();
		assertEquals("No run selected, or no picked traces", monitor.getEntry(monitor.getRowCount() - 1).getException().getMessage());
	}

	/** An action the seismic project runs goes through the action window it shows */
	@Test
	void seismicProjectRunsItsActionInTheActionWindow() throws Exception
	{
		MainWindow window = StartTest.open(SharedApplicationData.x);
		ran.clear();
		// runAction is called on the Swing thread; the test then polls up to 2 s for the step to
		// record itself.
		SwingUtilities.invokeAndWait(() -> SeismicProject.getInstance().runAction(new Step("avo", false)));
		for (int i = 0; i < 200 && !ran.contains("avo"); i++)
			Thread.sleep(10);
		assertEquals(java.util.Arrays.asList("avo"), ran);
		window.dispose();
	}
}
