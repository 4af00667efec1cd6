/*
 * Holds the live progress of an action run: the worker thread calls startRun, startAction before
 * each action and endRun, and the action reports through the monitor methods, while the progress
 * view polls the getters from its own thread. Every field is volatile, and texts is replaced
 * rather than edited, so a reader sees either the old or the new set of texts whole.
 */
package com.BrasaLin.Action;

import com.PecosCore.Windows.Shared.IProgressMonitor;

/**
 * Live status of an action run, written by the worker thread and read by the progress view.
 * Text 0 is the running action, 2 and 3 are the two message levels of its monitor.
 */
public class ActionStatus

	implements IProgressMonitor
{
	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Run bookkeeping (worker thread)
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public void startRun(int count)
	{
		actionCount = count;
		// -1 means no action has started yet, which getTotalText shows as 0.
		actionIndex = -1;
		startTime = System.currentTimeMillis();
		endTime = 0;
		tableChanged = true;
	}

	public void startAction(int index, String name)
	{
		actionIndex = index;
		texts = new String[] { name, null, null, null };
		// -1 means the new action has not reported a percentage yet, so hasProgress is false until
		// it does.
		progress = -1;
		tableChanged = true;
	}

	public void endRun()
	{
		endTime = System.currentTimeMillis();
		tableChanged = true;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// IProgressMonitor
	///////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void setMessage_Level1(String message)
	{
		setText(2, message);
	}

	@Override
	public void setMessage_Level2(String message)
	{
		setText(3, message);
	}

	@Override
	public void setPercentDone(double percentDone)
	{
		progress = percentDone;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Access
	///////////////////////////////////////////////////////////////////////////////////////////////////
	public void setText(int index, String text)
	{
		// The copy is changed and then published, so a reader of texts never sees a half-changed
		// array.
		String[] values = texts.clone();
		values[index] = text;
		texts = values;
	}

	public boolean hasText(int index)
	{
		return texts[index] != null;
	}

	public String getText(int index)
	{
		return texts[index];
	}

	public boolean hasProgress()
	{
		return progress >= 0;
	}

	/** @return the percentage done of the running action */
	public double getProgress()
	{
		return progress;
	}

	public String getTotalText()
	{
		// actionIndex counts from 0, so index 2 of 5 gives "3 / 5", and -1 before the first action
		// gives "0 / 5".
		return Math.max(actionIndex + 1, 0) + " / " + actionCount;
	}

	public String getElapsedText()
	{
		if (startTime == 0)
			return "";

		// An endTime of 0 means the run is still going and the clock runs on; for example, 3725
		// seconds formats as "1:02:05".
		long seconds = ((endTime == 0 ? System.currentTimeMillis() : endTime) - startTime) / 1000;
		return String.format("%d:%02d:%02d", seconds / 3600, (seconds / 60) % 60, seconds % 60);
	}

	public boolean isTableChanged()
	{
		return tableChanged;
	}

	public void setTableChanged(boolean value)
	{
		tableChanged = value;
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Data members
	///////////////////////////////////////////////////////////////////////////////////////////////////
	protected volatile String[] texts = new String[4];
	protected volatile double progress = -1;
	protected volatile int actionIndex = -1;
	protected volatile int actionCount;
	protected volatile long startTime;
	protected volatile long endTime;
	protected volatile boolean tableChanged;
}
