package com.BrasaLin.Action;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Action.ActionProgressDialog;

import java.util.ArrayList;

/**
 * A queue of actions, run in order (by an ActionWorker thread) with progress, stop and cancel.
 * Stop lets the running action finish and skips the rest; cancel also sets the running action's cancel flag.
 */
public class ActionRunner
{
	/** Run state of one queued action */
	public enum State
	{
		Waiting, Running, Done, Failed, Cancelled, Skipped
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Queue
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public synchronized void clear()
	{
		actions.clear();
		states.clear();
		reset();
	}

	public synchronized void add(ActionBase action)
	{
		actions.add(action);
		states.add(State.Waiting);
	}

	/**
	 * Marks every queued action as waiting again
	 */
	public synchronized void reset()
	{
		stopRequested = false;
		current = null;
		for (int i = 0; i < states.size(); i++)
			states.set(i, State.Waiting);
	}

	public synchronized int getActionCount()
	{
		return actions.size();
	}

	public synchronized ActionBase getAction(int index)
	{
		return actions.get(index);
	}

	public synchronized State getState(int index)
	{
		return states.get(index);
	}

	/** @return the action's name, or its class name where it has none */
	public String getActionName(int index)
	{
		ActionBase action = getAction(index);
		return action.actionName != null ? action.actionName : action.getClass().getSimpleName();
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Running
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Runs the action alone in this queue, showing its progress in a modal dialog that closes when it ends, and empties the queue
	 *
	 * @param action the action
	 */
	public void run(ActionBase action)
	{
		try
		{
			clear();
			add(action);
			new ActionProgressDialog(this, getActionName(0));
			clear();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Runs the queued actions in order on the calling thread (the worker thread)
	 *
	 * @param status receives the progress
	 */
	public void runActions(ActionStatus status)
	{
		status.startRun(getActionCount());
		for (int i = 0; i < getActionCount(); i++)
		{
			ActionBase action = getAction(i);
			action.cancelled = false;
			action.hasError = false;
			action.errorMessage = null;
			current = action;
			if (stopRequested)
			{
				setState(i, State.Skipped);
				continue;
			}

			setState(i, State.Running);
			status.startAction(i, getActionName(i));

			boolean ok = false;
			try
			{
				action.reset();
				ok = action.execute(status);
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
			// the progress dialog closes as the run ends: a failed action's own message goes to the exception monitor
			if (!action.cancelled && (!ok || action.hasError) && action.errorMessage != null)
				ExceptionMonitor.add(new Exception(action.errorMessage));
			// a queue cleared while the action ran (its window closed) ends the run: a queue filled since is another run's
			if (i >= getActionCount() || getAction(i) != action)
				break;
			current = null;

			if (action.cancelled)
				setState(i, State.Cancelled);
			else
				setState(i, ok && !action.hasError ? State.Done : State.Failed);
			status.setTableChanged(true);
		}
		status.endRun();
	}

	/**
	 * Lets the running action finish and skips the rest
	 */
	public void stop()
	{
		stopRequested = true;
	}

	/**
	 * Sets the running action's cancel flag and skips the rest
	 */
	public void cancel()
	{
		stopRequested = true;
		ActionBase action = current;
		if (action != null)
			action.cancelled = true;
	}

	/** Sets an action's state, unless the queue was cleared while it ran */
	protected synchronized void setState(int index, State state)
	{
		if (index < states.size())
			states.set(index, state);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members
	///////////////////////////////////////////////////////////////////////////////////////////////////
	protected final ArrayList<ActionBase> actions = new ArrayList<ActionBase>();
	protected final ArrayList<State> states = new ArrayList<State>();
	protected volatile ActionBase current;
	protected volatile boolean stopRequested;
}
