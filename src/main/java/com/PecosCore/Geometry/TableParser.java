package com.PecosCore.Geometry;

import java.io.BufferedWriter;
import java.io.FileWriter;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * Gathers the points (shots or receivers) that traces describe into a table. The header entries whose
 * group is the table's name are the table's columns, and the first column is the point's key. A trace
 * with a new key adds a row; a trace whose values differ from its key's row is a conflict.
 */
public class TableParser
{
	/** Values closer than this are the same */
	protected static final double tolerance = 1.0e-6;

	protected Table_Abstract table;
	protected boolean addColumns;
	protected HashMap_Integer rowOfKey;
	protected HashMap_Integers<TableParserConflict> conflicts = new HashMap_Integers<TableParserConflict>();

	public TableParser(Table_Abstract table)
	{
		this(table, true);
	}

	/** With addColumns the table takes on the entries of its group that it lacks; without, only an empty table does */
	public TableParser(Table_Abstract table, boolean addColumns)
	{
		this.table = table;
		this.addColumns = addColumns;
		rowOfKey = table.createMapID();
	}

	/** Adds the ensemble's new points to the table and records the traces that differ from their point's row */
	public void handleEnsemble(Ensemble ensemble)
	{
		try
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			int[] columnOfEntry = new int[dictionary.size()];
			boolean adding = addColumns || table.column_count() == 0;
			for (int i = 0; i < dictionary.size(); i++)
			{
				EnsembleHeaderDictionary.Entry entry = dictionary.getEntry(i);
				columnOfEntry[i] = -1;
				if (!entry.category.equalsIgnoreCase(table.name()))
					continue;
				columnOfEntry[i] = table.column_indexOfColumn(entry.name);
				if (columnOfEntry[i] < 0 && adding)
					columnOfEntry[i] = table.column_append(entry.name, entry.type);
			}
			int keyEntry = -1;
			for (int i = 0; i < columnOfEntry.length; i++)
			{
				if (columnOfEntry[i] == 0)
					keyEntry = i;
			}
			if (keyEntry < 0)
				return;
			for (int t = 0; t < ensemble.traceCount(); t++)
			{
				EnsembleTraceHeader header = ensemble.trace(t).header();
				int key = header.getInt(keyEntry);
				if (!rowOfKey.containsKey(key))
				{
					int row = table.row_increment();
					for (int i = 0; i < columnOfEntry.length; i++)
					{
						if (columnOfEntry[i] >= 0)
							table.putDouble(row, columnOfEntry[i], header.getDouble(i));
					}
					rowOfKey.put(key, row);
					continue;
				}
				int row = rowOfKey.get(key);
				TableParserConflict conflict = conflicts.get(key);
				boolean differs = false;
				for (int i = 0; i < columnOfEntry.length; i++)
				{
					if (columnOfEntry[i] < 0)
						continue;
					double difference = Math.abs(header.getDouble(i) - table.getDouble(row, columnOfEntry[i]));
					if (difference <= tolerance * Math.max(1.0, Math.abs(header.getDouble(i))))
						continue;
					if (conflict == null)
					{
						conflict = new TableParserConflict(key, row, ensemble.trace(t).id);
						conflicts.put(conflict, key);
					}
					conflict.addDifference(table.column_name(columnOfEntry[i]), difference);
					differs = true;
				}
				if (differs)
					conflict.d++;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The number of points in conflict */
	public int totalConflicts()
	{
		return conflicts.size();
	}

	/** A table of the conflicts, one row per point and differing column */
	public Table_Abstract createSimpleTable()
	{
		Table_Memory result = new Table_Memory();
		int keyColumn = result.column_append("Key", DataType.Int);
		int rowColumn = result.column_append("Row", DataType.Int);
		int tracesColumn = result.column_append("Traces", DataType.Int);
		int nameColumn = result.column_append("Column", DataType.Text);
		int differenceColumn = result.column_append("Difference", DataType.Double);
		for (TableParserConflict conflict : conflicts.getValues())
		{
			for (TableParserConflict.ConflictColumn column : conflict.f)
			{
				int row = result.row_increment();
				result.putInt(row, keyColumn, conflict.a);
				result.putInt(row, rowColumn, conflict.c);
				result.putInt(row, tracesColumn, conflict.d);
				result.putString(row, nameColumn, column.a);
				result.putDouble(row, differenceColumn, column.b);
			}
		}
		return result;
	}

	/** Writes the conflicts to a text file, one line per point and differing column */
	public void saveConflicts(String path)
	{
		try
		{
			BufferedWriter writer = new BufferedWriter(new FileWriter(path));
			try
			{
				for (TableParserConflict conflict : conflicts.getValues())
				{
					for (TableParserConflict.ConflictColumn column : conflict.f)
					{
						writer.write(conflict.a + "," + conflict.c + "," + conflict.d + "," + conflict.e + "," + column.a + "," + column.b);
						writer.newLine();
					}
				}
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
