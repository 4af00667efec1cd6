package com.BrasaLin.Action;

import com.PecosCore.Shared.ExceptionMonitor;

import javax.swing.table.AbstractTableModel;

/**
 * The thread that runs an ActionRunner's queue; gives the status and the queue table to the progress view.
 */
public class ActionWorker

	extends Thread
{
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Control
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** The runner whose queue this worker runs, made ready now, so a stop given before the worker starts holds */
	public void setRunner(ActionRunner runner)
	{
		if (runner != null)
			runner.reset();
		this.runner = runner;
		status.setTableChanged(true);
	}

	public void startWork()
	{
		start();
	}

	/** Lets the running action finish and skips the rest */
	public void stopWork()
	{
		runner.stop();
	}

	/** Cancels the running action and skips the rest */
	public void cancelWork()
	{
		runner.cancel();
	}

	@Override
	public void run()
	{
		try
		{
			runner.runActions(status);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finished = true;
	}

	public boolean isFinished()
	{
		return finished;
	}

	public ActionStatus getStatus()
	{
		return status;
	}

	public AbstractTableModel getTableModel()
	{
		return tableModel;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Queue table: one row per queued action
	///////////////////////////////////////////////////////////////////////////////////////////////////
	protected class QueueTableModel

		extends AbstractTableModel
	{
		@Override
		public int getRowCount()
		{
			return runner == null ? 0 : runner.getActionCount();
		}

		@Override
		public int getColumnCount()
		{
			return COLUMN_NAMES.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return COLUMN_NAMES[column];
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			ActionRunner.State state = runner.getState(row);
			if (column == nameColumn)
				return runner.getActionName(row);
			if (column == detailColumn)
				return runner.getAction(row).errorMessage;
			if (column == statusColumn)
				return state.name();
			if (state == ActionRunner.State.Done)
				return "OK";
			return state == ActionRunner.State.Failed ? "Error" : "";
		}
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public final int nameColumn = 0;
	public final int detailColumn = 1;
	public final int statusColumn = 2;
	public final int resultColumn = 3;
	protected static final String[] COLUMN_NAMES = { "Action", "Detail", "Status", "Result" };
	protected volatile ActionRunner runner;
	protected volatile boolean finished;
	protected final ActionStatus status = new ActionStatus();
	protected final QueueTableModel tableModel = new QueueTableModel();
}
