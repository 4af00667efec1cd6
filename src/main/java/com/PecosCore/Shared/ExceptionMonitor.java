/*
 * Keeps one process-wide list of reported exceptions and exposes it as a three-column table model.
 * add prints the stack trace, appends an entry under the monitor's lock, then fires the table
 * change and the ExceptionAdded broadcast on the Swing event thread. Row reads, entry lookups and
 * the file writer take the same lock, so they never see the list mid-append.
 */
package com.PecosCore.Shared;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * Collects every exception the program reports, as a table (time, exception, message)
 * that the exception monitor panel shows; listeners hear of each new entry.
 */
public class ExceptionMonitor extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	/** The message broadcast when an entry is added */
	public enum Message
	{
		ExceptionAdded
	}

	private static final ExceptionMonitor monitor = new ExceptionMonitor();

	protected final ArrayList<ExceptionMonitorEntry> entries = new ArrayList<ExceptionMonitorEntry>();
	protected final GenericObjectListener listenerController = new GenericObjectListener();
	protected String path = null;

	public static ExceptionMonitor instance()
	{
		return monitor;
	}

	/** Records an exception and tells the listeners */
	public static void add(Exception ex)
	{
		if (ex == null)
			return;
		ex.printStackTrace();
		// The lock covers only the append, so listeners run without it held.
		synchronized (monitor)
		{
			monitor.entries.add(new ExceptionMonitorEntry(ex));
		}
		Runnable notify = new Runnable()
		{
			@Override
			public void run()
			{
				monitor.fireTableDataChanged();
				monitor.listenerController.broadcast(monitor, Message.ExceptionAdded);
			}
		};
		// Table events must reach Swing on the event thread: a call made on it notifies at once,
		// and any other call queues the notice.
		if (SwingUtilities.isEventDispatchThread())
			notify.run();
		else
			SwingUtilities.invokeLater(notify);
	}

	public GenericObjectListener getListenerController()
	{
		return listenerController;
	}

	public synchronized ExceptionMonitorEntry getEntry(int index)
	{
		if (index < 0 || index >= entries.size())
			return null;
		return entries.get(index);
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	/** Writes every entry with its stack trace to the monitor's file; returns a status text */
	public synchronized String saveCurrentState()
	{
		String file = path;
		// An unset or empty path falls back to exceptions.txt in the user's home folder.
		if (file == null || file.length() == 0)
			file = System.getProperty("user.home") + File.separator + "exceptions.txt";
		try (PrintWriter out = new PrintWriter(file))
		{
			for (ExceptionMonitorEntry entry : entries)
			{
				out.println(entry.getTime() + " " + entry.getException());
				for (StackTraceElement element : entry.getException().getStackTrace())
					out.println("\t" + element);
			}
			// PrintWriter swallows write errors, so a failed write is detected through checkError.
			if (out.checkError())
				return "Save failed: " + file;
			return "Saved " + entries.size() + " entries to " + file;
		}
		catch (Exception ex)
		{
			// Failing to open the file, for example in a missing directory, ends here instead of
			// throwing.
			return "Save failed: " + ex.getMessage();
		}
	}

	@Override
	public synchronized int getRowCount()
	{
		return entries.size();
	}

	@Override
	public int getColumnCount()
	{
		return 3;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
		case 0:
			return "Time";
		case 1:
			return "Exception";
		default:
			return "Message";
		}
	}

	@Override
	public synchronized Object getValueAt(int row, int column)
	{
		if (row < 0 || row >= entries.size())
			return null;
		ExceptionMonitorEntry entry = entries.get(row);
		switch (column)
		{
		case 0:
			return entry.getTime();
		case 1:
			return entry.getException().getClass().getName();
		default:
			// Column 2 and any other index give the message, which may be null.
			return entry.getException().getMessage();
		}
	}
}
