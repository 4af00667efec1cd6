package com.PecosCore.Data.TraceTable.Huge;

import com.PecosCore.Data.TraceTable.ITraceTable_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;

import java.io.File;
import java.io.PrintWriter;
import java.util.ArrayList;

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

	/** The names of the columns whose type has this description (see ITraceTable.columns); none without a table */
	public ArrayList<String> listItems(String typeDescription)
	{
		return (table == null) ? new ArrayList<String>() : table.columns(typeDescription);
	}

	/**
	 * Writes the column to the text file of its name (.txt) in the table's directory, a line "row value" a
	 * row; with setOnly the rows holding the null value -9999 are left out. Nothing without the column.
	 */
	public void exportColumn(String column, boolean setOnly) throws Exception
	{
		int index = (table == null) ? -1 : table.column_indexOfColumn(column);
		if (index < 0)
			return;
		try (PrintWriter writer = new PrintWriter(new File(path, column + ".txt")))
		{
			for (long row = 0; row < table.rowCount(); row++)
			{
				String value = table.getString(row, index);
				if (!setOnly || table.getFloat(row, index) != -9999.0f)
					writer.println(row + " " + value);
			}
			if (writer.checkError())
				throw new Exception("Could not write " + column + ".txt");
		}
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
