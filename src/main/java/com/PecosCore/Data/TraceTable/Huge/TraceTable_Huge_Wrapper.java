package com.PecosCore.Data.TraceTable.Huge;

import com.PecosCore.Data.TraceTable.ITraceTable_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;

import java.io.File;

/**
 * Holds the trace table saved in a directory, open; it has none when the directory holds none.
 */
public class TraceTable_Huge_Wrapper implements ITraceTable_Wrapper
{
	protected final String path;
	protected TraceTable_Huge table = null;

	public TraceTable_Huge_Wrapper(String path)
	{
		this.path = path;
		refresh();
	}

	@Override
	public TraceTable_Huge traceTable()
	{
		return table;
	}

	/** Adds the traces whose key column holds a value in min..max (see TraceTable_Huge.populateEnsemble); without a table, none */
	public void populateEnsemble(Ensemble ensemble, String keyColumn, int min, int max)
	{
		if (table != null)
			table.populateEnsemble(ensemble, keyColumn, min, max);
	}

	/** Closes the table; it has none after */
	public void close()
	{
		if (table != null)
			table.close();
		table = null;
	}

	/** Opens the table again, to take in what was written to its directory since */
	public void refresh()
	{
		try
		{
			if (table != null)
				table.close();
			table = null;
			if (new File(path, TraceTable_Huge.headerFileName).exists())
				table = new TraceTable_Huge(path, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
