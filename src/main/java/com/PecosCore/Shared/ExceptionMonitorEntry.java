/*
 * Wraps one exception with the moment it was recorded, and serves its stack trace as a four-column
 * table, one row per frame, read fresh from the exception on each call.
 */
package com.PecosCore.Shared;

import java.util.Date;

import javax.swing.table.AbstractTableModel;

/**
 * One recorded exception; as a table it lists the stack trace (class, method, file, line).
 */
public class ExceptionMonitorEntry extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;

	protected final Exception exception;
	protected final Date time = new Date();

	public ExceptionMonitorEntry(Exception exception)
	{
		this.exception = exception;
	}

	public Exception getException()
	{
		return exception;
	}

	public Date getTime()
	{
		return time;
	}

	@Override
	public int getRowCount()
	{
		return exception.getStackTrace().length;
	}

	@Override
	public int getColumnCount()
	{
		return 4;
	}

	@Override
	public String getColumnName(int column)
	{
		switch (column)
		{
		case 0:
			return "Class";
		case 1:
			return "Method";
		case 2:
			return "File";
		default:
			return "Line";
		}
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		// The row must lie within the stack trace, else the array access throws.
		StackTraceElement element = exception.getStackTrace()[row];
		switch (column)
		{
		case 0:
			return element.getClassName();
		case 1:
			return element.getMethodName();
		case 2:
			return element.getFileName();
		default:
			// Boxed so the table sees an Integer; negative when the frame has no line number.
			return Integer.valueOf(element.getLineNumber());
		}
	}
}
