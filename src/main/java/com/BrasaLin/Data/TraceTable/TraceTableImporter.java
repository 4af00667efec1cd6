package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.BrasaLin.Windows.Refraction.Database.TraceTableColumnDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Reads columns of a fixed-width text file into a trace table: line n holds the values of row n. Each mapping
 * takes the next width characters of the line (in the order of the mappings) into the trace-table column it
 * names (its displayLabel), as its type (Int and Short as whole numbers, any other as Float); the column is
 * added when the table lacks it. A mapping without a name or a width takes nothing; a blank or unreadable
 * field leaves the row's value as it is.
 */
public class TraceTableImporter
{
	protected String fileName;
	protected ArrayList<TraceTableColumnDialog.ColumnMapping> mappings;

	public TraceTableImporter(String fileName, ArrayList<TraceTableColumnDialog.ColumnMapping> mappings)
	{
		this.fileName = fileName;
		this.mappings = mappings;
	}

	/**
	 * Reads the file into the table, a line a row up to the table's last row, and saves the rows written; a file
	 * that can't be opened adds no column
	 */
	public void scan(ITraceTable table, ITraceTableScannerMonitor monitor) throws Exception
	{
		int[] columns = new int[mappings.size()];
		boolean[] whole = new boolean[mappings.size()];
		try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
		{
			for (int i = 0; i < columns.length; i++)
			{
				TraceTableColumnDialog.ColumnMapping mapping = mappings.get(i);
				whole[i] = mapping.dataType == DataType.Int || mapping.dataType == DataType.Short;
				columns[i] = (mapping.displayLabel == null || mapping.width <= 0) ? -1
						: table.column_append(mapping.displayLabel, whole[i] ? mapping.dataType : DataType.Float);
			}
			String line;
			for (long row = 0; row < table.rowCount() && (line = reader.readLine()) != null; row++)
			{
				int start = 0;
				for (int i = 0; i < columns.length; i++)
				{
					int end = Math.min(line.length(), start + Math.max(0, mappings.get(i).width));
					String field = (start < end) ? line.substring(start, end).trim() : "";
					start = Math.max(start, end);
					if (columns[i] < 0 || field.isEmpty())
						continue;
					try
					{
						double value = Double.parseDouble(field);
						if (whole[i])
							table.putInt(row, columns[i], (int) Math.round(value));
						else
							table.putDouble(row, columns[i], value);
					}
					catch (NumberFormatException e)
					{
						// an unreadable field leaves the row's value as it is
					}
				}
				if (monitor != null && row % 10000 == 0)
					monitor.setPercentDone(100.0 * row / table.rowCount());
			}
		}
		table.saveCurrentSection();
	}
}
