/*
 * Keeps a table in memory as three parallel lists (column names, types and value storage) plus one
 * row count that all columns share. row_increment only raises the count; a column's storage grows
 * when a value is put into it, and a row that was never written reads as zero or empty text.
 * moveColumnsToUnusedStorage moves the three lists into a matching set of unused lists, and
 * column_append takes a column back from there when both name and type match. readTable reads the
 * typed CSV that saveToPath writes: a line of names, a line of type descriptions, then rows that
 * pass through putString so each column converts the text to its own type.
 */
package com.PecosCore.Data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import com.PecosCore.Shared.ExceptionMonitor;

/**
 * A table held in memory, one growing array a column.
 */
public class Table_Memory extends Table_Abstract
{
	/**
	 * The three lists hold one entry per column, at the same index; every method that changes one
	 * of them changes all three.
	 */
	protected final ArrayList<String> names = new ArrayList<String>();
	protected final ArrayList<DataType> types = new ArrayList<DataType>();
	protected final ArrayList<Column_Abstract> columns = new ArrayList<Column_Abstract>();
	/**
	 * The row count shared by all columns; a column may hold fewer values than this.
	 */
	protected int rows = 0;

	/** Columns put aside by moveColumnsToUnusedStorage, by position */
	protected final ArrayList<String> unusedNames = new ArrayList<String>();
	protected final ArrayList<DataType> unusedTypes = new ArrayList<DataType>();
	protected final ArrayList<Column_Abstract> unusedColumns = new ArrayList<Column_Abstract>();

	public Table_Memory()
	{
	}

	/**
	 * Reads the table that saveToPath wrote to the directory under this name, or gives null when
	 * there is none (a null name names none).
	 */
	public static Table_Memory readTable(String directory, String name)
	{
		// Returns null for a null directory or name before touching the disk.
		if (directory == null || name == null)
			return null;
		File file = new File(directory, name + fileExtension);
		if (!file.isFile())
			return null;
		try
		{
			BufferedReader reader = new BufferedReader(new FileReader(file, StandardCharsets.UTF_8));
			try
			{
				ArrayList<String> header = readRecord(reader);
				ArrayList<String> typeNames = readRecord(reader);
				// An empty file gives a null header; a type line whose length differs from the
				// names line also fails. The exception is caught below, logged, and the call
				// returns null.
				if (header == null || typeNames == null || typeNames.size() != header.size())
					throw new Exception("Not a saved table: " + file.getPath());
				Table_Memory table = new Table_Memory();
				table.setName(name);
				for (int c = 0; c < header.size(); c++)
				{
					// Turns the DataType.Description text that writeCSV wrote back into the type.
					DataType type = DataType.typeFromDescription(typeNames.get(c));
					if (type == null)
						throw new Exception("Unknown column type in " + file.getPath() + ": " + typeNames.get(c));
					String columnName = header.get(c);
					// writeCSV writes a null name as an empty cell, so an empty cell is read back
					// as null.
					table.addColumn(columnName.isEmpty() ? null : columnName, type);
				}
				ArrayList<String> cells;
				// Each further record becomes one row. Extra cells are dropped and missing cells
				// are left unwritten: the record "1,2" in a three-column table leaves the third
				// value at zero.
				while ((cells = readRecord(reader)) != null)
				{
					int row = table.row_increment();
					// putString converts the cell text to the column's type, so a non-number in a
					// number column throws here.
					for (int c = 0; c < Math.min(cells.size(), table.column_count()); c++)
						table.putString(row, c, cells.get(c));
				}
				return table;
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			// A read error, unknown type or bad cell ends the read; the partly filled table is
			// discarded and null is returned.
			ExceptionMonitor.add(e);
			return null;
		}
	}

	/** Reads one CSV record (quoted cells may hold commas, quotes and line breaks), or null at the end */
	protected static ArrayList<String> readRecord(BufferedReader reader) throws Exception
	{
		// Works as a small state machine: a quote outside quotes opens quoted mode and is not
		// kept, a doubled quote inside quotes gives one quote, and a comma outside quotes ends the
		// cell.
		String line = reader.readLine();
		if (line == null)
			return null;
		ArrayList<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		int i = 0;
		while (true)
		{
			if (i >= line.length())
			{
				if (!quoted)
					break;
				// readLine strips line breaks, so a quoted cell that runs past the end of a line
				// continues on the next one with '\n' put back. "\r\n" inside a cell therefore
				// reads back as "\n". At end of file the cell keeps what it has so far.
				String next = reader.readLine();
				if (next == null)
					break;
				cell.append('\n');
				line = next;
				i = 0;
				continue;
			}
			char c = line.charAt(i++);
			if (quoted)
			{
				if (c != '"')
					cell.append(c);
				else if (i < line.length() && line.charAt(i) == '"')
				{
					cell.append('"');
					i++;
				}
				else
					quoted = false;
			}
			else if (c == '"')
				quoted = true;
			else if (c == ',')
			{
				cells.add(cell.toString());
				cell.setLength(0);
			}
			else
				cell.append(c);
		}
		// The last cell is added after the loop, so "a," gives two cells and an empty line gives
		// one empty cell.
		cells.add(cell.toString());
		return cells;
	}

	@Override
	public int column_count()
	{
		return columns.size();
	}

	@Override
	public String column_name(int column)
	{
		return names.get(column);
	}

	@Override
	public DataType column_type(int column)
	{
		return types.get(column);
	}

	@Override
	public int column_append(String columnName, DataType type)
	{
		// A column already present is returned even when its type differs from the one asked for.
		int existing = column_indexOfColumn(columnName);
		if (existing >= 0)
			return existing;
		// A null name never matches a put-aside column, so it always gets a new one.
		if (columnName != null)
		{
			for (int i = 0; i < unusedColumns.size(); i++)
			{
				// The name match ignores case, the type must be identical, and the first match in
				// put-aside order is taken.
				if (columnName.equalsIgnoreCase(unusedNames.get(i)) && unusedTypes.get(i) == type)
				{
					Column_Abstract values = unusedColumns.remove(i);
					unusedNames.remove(i);
					unusedTypes.remove(i);
					// Drops the old values but keeps the array for reuse.
					values.truncate(0, false);
					names.add(columnName);
					types.add(type);
					columns.add(values);
					return columns.size() - 1;
				}
			}
		}
		return addColumn(columnName, type);
	}

	protected int addColumn(String columnName, DataType type)
	{
		// A null type always ends here, unless a column of that name already exists.
		if (type == null)
			throw new IllegalArgumentException("A column needs a type");
		names.add(columnName);
		types.add(type);
		columns.add(createColumn(type));
		return columns.size() - 1;
	}

	/**
	 * Float and FloatIBM share float storage. Every type not listed, Bool among them, goes to
	 * Column_Int.
	 */
	protected static Column_Abstract createColumn(DataType type)
	{
		switch (type)
		{
			case Long:
				return new Column_Long();
			case Float:
			case FloatIBM:
				return new Column_Float();
			case Double:
				return new Column_Double();
			case Text:
				return new Column_Text();
			default:
				return new Column_Int();
		}
	}

	@Override
	public int row_count()
	{
		return rows;
	}

	@Override
	public int row_increment()
	{
		// Returns the old count as the index of the new row: with 3 rows it returns 3 and the
		// count becomes 4.
		return rows++;
	}

	@Override
	public void row_clear(boolean releaseMemory)
	{
		rows = 0;
		for (Column_Abstract values : columns)
			values.truncate(0, releaseMemory);
	}

	@Override
	public void moveColumnsToUnusedStorage()
	{
		// Adds after any columns already put aside, so repeated calls accumulate them.
		unusedNames.addAll(names);
		unusedTypes.addAll(types);
		unusedColumns.addAll(columns);
		names.clear();
		types.clear();
		columns.clear();
	}

	@Override
	public void deleteColumnsInUnusedStorage()
	{
		unusedNames.clear();
		unusedTypes.clear();
		unusedColumns.clear();
	}

	@Override
	protected Column_Abstract column(int row, int column)
	{
		// The row is checked against the table's count, not the column's size, so a row that
		// exists but was never written reads as zero.
		if (row < 0 || row >= rows)
			throw new IndexOutOfBoundsException("Row " + row + " of " + rows);
		if (column < 0 || column >= columns.size())
			throw new IndexOutOfBoundsException("Column " + column + " of " + columns.size());
		return columns.get(column);
	}

	/** A growing column of float values */
	protected static class Column_Float extends Column_Abstract
	{
		protected float[] values = new float[16];

		@Override
		public long getLong(int index)
		{
			return round(getDouble(index));
		}

		@Override
		public double getDouble(int index)
		{
			return (index >= 0 && index < size) ? values[index] : 0;
		}

		@Override
		public float getFloat(int index)
		{
			return (index >= 0 && index < size) ? values[index] : 0;
		}

		@Override
		public String getString(int index)
		{
			// single keeps float precision: 0.1f prints as 0.1, not as the double value the float
			// widens to.
			return plain(getFloat(index), true);
		}

		@Override
		public void putLong(int index, long value)
		{
			// Passes through double and then float, so a long above 2^24 can lose its low digits;
			// 16777217 is stored as 16777216.
			putDouble(index, value);
		}

		@Override
		public void putDouble(int index, double value)
		{
			reach(index);
			values[index] = (float) value;
		}

		@Override
		protected void ensureCapacity(int count)
		{
			if (count > values.length)
				values = Arrays.copyOf(values, grow(values.length, count));
		}

		@Override
		protected void truncate(int count, boolean release)
		{
			// Clamps the size to 0..size and zeroes every slot past it, so a reused column starts
			// from zeros. With release, the array shrinks to max(16, size).
			size = Math.max(0, Math.min(count, size));
			Arrays.fill(values, size, values.length, 0f);
			if (release)
				values = Arrays.copyOf(values, Math.max(16, size));
		}
	}

	/** A growing column of text; read as a number, blank text is zero */
	protected static class Column_Text extends Column_Abstract
	{
		protected String[] values = new String[16];

		@Override
		public String getString(int index)
		{
			String value = (index >= 0 && index < size) ? values[index] : null;
			return (value == null) ? "" : value;
		}

		@Override
		public long getLong(int index)
		{
			return parseLong(getString(index));
		}

		@Override
		public double getDouble(int index)
		{
			String text = getString(index).trim();
			// Blank text reads as 0; text that is not a number throws NumberFormatException.
			return text.isEmpty() ? 0 : Double.parseDouble(text);
		}

		@Override
		public boolean getBool(int index)
		{
			String text = getString(index).trim();
			if (text.equalsIgnoreCase("true"))
				return true;
			if (text.isEmpty() || text.equalsIgnoreCase("false"))
				return false;
			// Any other text is read as a number: "2" gives true, "0" gives false, and "yes"
			// throws.
			return getDouble(index) != 0.0;
		}

		@Override
		public boolean canConvertToDouble(int index)
		{
			try
			{
				// Blank text gives false here, even though getDouble reads blank text as zero.
				Double.parseDouble(getString(index).trim());
				return true;
			}
			catch (NumberFormatException e)
			{
				return false;
			}
		}

		@Override
		public void putString(int index, String value)
		{
			reach(index);
			values[index] = value;
		}

		@Override
		public void putLong(int index, long value)
		{
			// Numbers are kept as Java's own text for them.
			putString(index, Long.toString(value));
		}

		@Override
		public void putDouble(int index, double value)
		{
			putString(index, Double.toString(value));
		}

		@Override
		public void putFloat(int index, float value)
		{
			putString(index, Float.toString(value));
		}

		@Override
		public void putBool(int index, boolean value)
		{
			putString(index, Boolean.toString(value));
		}

		@Override
		protected void ensureCapacity(int count)
		{
			if (count > values.length)
				values = Arrays.copyOf(values, grow(values.length, count));
		}

		@Override
		protected void truncate(int count, boolean release)
		{
			size = Math.max(0, Math.min(count, size));
			Arrays.fill(values, size, values.length, null);
			if (release)
				values = Arrays.copyOf(values, Math.max(16, size));
		}
	}
}
