package com.PecosCore.Data;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Tools.Tools_Strings;

/**
 * A named table of typed columns and numbered rows. Columns are found by name (case ignored; a null
 * name names nothing) or used by index; every getter and putter converts between the caller's type
 * and the column's. Tables write themselves as CSV and as aligned text columns, and save to a
 * directory as a typed CSV file that Table_Memory.readTable reads back.
 */
public abstract class Table_Abstract
{
	/** The extension of the file a table saves itself to */
	protected static final String fileExtension = ".csv";

	protected String name = null;

	public abstract int column_count();

	public abstract String column_name(int column);

	public abstract DataType column_type(int column);

	/**
	 * Adds a column and returns its index. A column of that name already present is returned as it is;
	 * one of that name and type put aside by moveColumnsToUnusedStorage is taken back, emptied.
	 */
	public abstract int column_append(String columnName, DataType type);

	public abstract int row_count();

	/** Adds a row of zeros (empty text) and returns its index */
	public abstract int row_increment();

	/** Removes every row; with releaseMemory the storage is given back as well */
	public abstract void row_clear(boolean releaseMemory);

	/** Puts every column aside; column_append takes back those it is asked for again */
	public abstract void moveColumnsToUnusedStorage();

	/** Drops the columns still put aside */
	public abstract void deleteColumnsInUnusedStorage();

	/** The storage of a column, after checking the row */
	protected abstract Column_Abstract column(int row, int column);

	public String name()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/** The index of the column of that name (case ignored), or -1; a null name finds nothing */
	public int column_indexOfColumn(String columnName)
	{
		if (columnName == null)
			return -1;
		for (int i = 0; i < column_count(); i++)
		{
			if (columnName.equalsIgnoreCase(column_name(i)))
				return i;
		}
		return -1;
	}

	public boolean column_exists(String columnName)
	{
		return column_indexOfColumn(columnName) >= 0;
	}

	/** The names of the columns in order (columns without a name are left out) */
	public ArrayList<String> column_listOfNames()
	{
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < column_count(); i++)
		{
			if (column_name(i) != null)
				names.add(column_name(i));
		}
		return names;
	}

	/** Widens the range to take in every value of the named column */
	public void column_range(String columnName, Range_Double range)
	{
		int column = column_indexOfColumn(columnName);
		if (column < 0 || range == null)
			return;
		for (int row = 0; row < row_count(); row++)
			range.expandRange(getDouble(row, column));
	}

	/**
	 * Maps the ids of the rows to the rows. The id column is the first: a table read from the project
	 * database has its id column there.
	 */
	public HashMap_Integer createMapID()
	{
		HashMap_Integer map = new HashMap_Integer();
		if (column_count() < 1)
			return map;
		for (int row = 0; row < row_count(); row++)
			map.put(getInt(row, 0), row);
		return map;
	}

	/** True when the named column exists and all its rows (at least one) hold the same value */
	public boolean columnHasSingleValue(String columnName)
	{
		int column = column_indexOfColumn(columnName);
		if (column < 0 || row_count() < 1)
			return false;
		String first = getString(0, column);
		for (int row = 1; row < row_count(); row++)
		{
			if (!first.equals(getString(row, column)))
				return false;
		}
		return true;
	}

	public boolean canConvertToDouble(int row, int column)
	{
		return column(row, column).canConvertToDouble(row);
	}

	public int getInt(int row, int column)
	{
		return column(row, column).getInt(row);
	}

	public long getLong(int row, int column)
	{
		return column(row, column).getLong(row);
	}

	public float getFloat(int row, int column)
	{
		return column(row, column).getFloat(row);
	}

	public double getDouble(int row, int column)
	{
		return column(row, column).getDouble(row);
	}

	public boolean getBool(int row, int column)
	{
		return column(row, column).getBool(row);
	}

	/** The value as text: numbers in plain notation, true/false for flags */
	public String getString(int row, int column)
	{
		Column_Abstract values = column(row, column);
		if (column_type(column) == DataType.Bool)
			return Boolean.toString(values.getBool(row));
		return values.getString(row);
	}

	/** The value as text, reals with the given number of decimals */
	public String getString(int row, int column, int decimals)
	{
		DataType type = column_type(column);
		if (type == DataType.Float || type == DataType.FloatIBM || type == DataType.Double)
		{
			double value = column(row, column).getDouble(row);
			if (Double.isNaN(value) || Double.isInfinite(value))
				return Double.toString(value);
			return Tools_Strings.getString(value, decimals);
		}
		return getString(row, column);
	}

	public void putInt(int row, int column, int value)
	{
		column(row, column).putInt(row, value);
	}

	public void putLong(int row, int column, long value)
	{
		column(row, column).putLong(row, value);
	}

	public void putFloat(int row, int column, float value)
	{
		column(row, column).putFloat(row, value);
	}

	public void putDouble(int row, int column, double value)
	{
		column(row, column).putDouble(row, value);
	}

	public void putBool(int row, int column, boolean value)
	{
		column(row, column).putBool(row, value);
	}

	/** Stores text; a number column reads it as a number (null or blank text stores zero) */
	public void putString(int row, int column, String value)
	{
		column(row, column).putString(row, value);
	}

	/**
	 * Replaces the rows with one row a trace of the ensemble: each column takes the trace's value of the
	 * header entry of its name (any group); a column without an entry gets zero.
	 */
	public void populateFromEnsemble(Ensemble ensemble)
	{
		try
		{
			row_clear(false);
			int[] keys = new int[column_count()];
			for (int c = 0; c < keys.length; c++)
				keys[c] = ensemble.dictionary().getEntryIndex(column_name(c));
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				int row = row_increment();
				EnsembleTraceHeader header = ensemble.trace(i).header();
				for (int c = 0; c < keys.length; c++)
				{
					if (keys[c] < 0)
						continue;
					DataType type = column_type(c);
					if (type == DataType.Text)
						putString(row, c, header.getString(keys[c]));
					else if (type == DataType.Float || type == DataType.FloatIBM || type == DataType.Double)
						putDouble(row, c, header.getDouble(keys[c]));
					else
						putLong(row, c, header.getLong(keys[c]));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/**
	 * Adds a trace to the ensemble for each row, its id the row: each column (but text that is not a
	 * number) becomes a header entry of its name in EnsembleHeaderDictionary.traceGroup.
	 */
	public void fillEnsemble(Ensemble ensemble)
	{
		try
		{
			int[] keys = new int[column_count()];
			for (int c = 0; c < keys.length; c++)
				keys[c] = ensemble.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, column_name(c), column_type(c));
			for (int row = 0; row < row_count(); row++)
			{
				EnsembleTrace trace = ensemble.addTrace();
				trace.id = row;
				for (int c = 0; c < keys.length; c++)
				{
					if (keys[c] >= 0 && canConvertToDouble(row, c))
						trace.header().putDouble(keys[c], getDouble(row, c));
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes the table as comma-separated text: a line of column names, then one line a row */
	public void exportCSV(String filePath) throws Exception
	{
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(filePath)))
		{
			writeCSV(writer, false);
		}
	}

	/**
	 * Sets selectedIndex to the ID (first column) of the row nearest the location, its x and y in the two columns
	 * after the ID as the station tables hold them; -1 when the table has none
	 */
	public void selectNearestSpatialPoint(double x, double y)
	{
		selectedIndex = -1;
		double best = Double.MAX_VALUE;
		for (int row = 0; row < row_count() && column_count() > 2; row++)
		{
			double dx = getDouble(row, 1) - x, dy = getDouble(row, 2) - y;
			if (dx * dx + dy * dy < best)
			{
				best = dx * dx + dy * dy;
				selectedIndex = getInt(row, 0);
			}
		}
	}

	/** The ID that selectNearestSpatialPoint found */
	public int selectedIndex = -1;

	/** Writes the table as text in aligned columns: a line of column names, then one line a row */
	public void exportColumn(String filePath) throws Exception
	{
		try
		{
			int count = column_count();
			int[] widths = new int[count];
			for (int c = 0; c < count; c++)
			{
				widths[c] = text(column_name(c)).length();
				for (int row = 0; row < row_count(); row++)
					widths[c] = Math.max(widths[c], getString(row, c).length());
			}
			BufferedWriter writer = new BufferedWriter(new FileWriter(filePath));
			try
			{
				StringBuilder line = new StringBuilder();
				for (int c = 0; c < count; c++)
					pad(line, text(column_name(c)), widths[c], c);
				writer.write(line.toString());
				writer.newLine();
				for (int row = 0; row < row_count(); row++)
				{
					line.setLength(0);
					for (int c = 0; c < count; c++)
						pad(line, getString(row, c), widths[c], c);
					writer.write(line.toString());
					writer.newLine();
				}
			}
			finally
			{
				writer.close();
			}
		}
		catch (Exception e)
		{
			throw e;
		}
	}

	/**
	 * Saves the table in the directory as name + fileExtension: a line of column names, a line of
	 * column types, then the rows. A table without a name is not saved.
	 */
	public void saveToPath(String directory) throws Exception
	{
		if (name == null || directory == null)
			return;
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(directory, name + fileExtension), StandardCharsets.UTF_8)))
		{
			writeCSV(writer, true);
		}
	}

	protected void writeCSV(BufferedWriter writer, boolean withTypes) throws Exception
	{
		StringBuilder line = new StringBuilder();
		for (int c = 0; c < column_count(); c++)
			cell(line, column_name(c), c);
		writer.write(line.toString());
		writer.newLine();
		if (withTypes)
		{
			line.setLength(0);
			for (int c = 0; c < column_count(); c++)
				cell(line, column_type(c).Description, c);
			writer.write(line.toString());
			writer.newLine();
		}
		for (int row = 0; row < row_count(); row++)
		{
			line.setLength(0);
			for (int c = 0; c < column_count(); c++)
				cell(line, getString(row, c), c);
			writer.write(line.toString());
			writer.newLine();
		}
	}

	/** Appends one CSV cell, quoted when it holds a comma, a quote or a line break */
	public static void cell(StringBuilder line, String value, int column)
	{
		if (column > 0)
			line.append(',');
		String text = text(value);
		if (text.indexOf(',') >= 0 || text.indexOf('"') >= 0 || text.indexOf('\n') >= 0 || text.indexOf('\r') >= 0)
			line.append('"').append(text.replace("\"", "\"\"")).append('"');
		else
			line.append(text);
	}

	protected static void pad(StringBuilder line, String value, int width, int column)
	{
		if (column > 0)
			line.append("  ");
		for (int i = value.length(); i < width; i++)
			line.append(' ');
		line.append(value);
	}

	protected static String text(String value)
	{
		return (value == null) ? "" : value;
	}

	/** A real number in plain notation, as short as reads back the same value */
	public static String plain(double value, boolean single)
	{
		if (Double.isNaN(value) || Double.isInfinite(value))
			return Double.toString(value);
		String text = single ? Float.toString((float) value) : Double.toString(value);
		return new BigDecimal(text).toPlainString();
	}
}
