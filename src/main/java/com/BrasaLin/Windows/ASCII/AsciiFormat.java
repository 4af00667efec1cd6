package com.BrasaLin.Windows.ASCII;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.table.AbstractTableModel;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Tools.Tools_FileSystem;

/**
 * The column layout of a fixed-column text file: one row a field, with its name, the type of its
 * values and the first and last character (counted from 1) it takes on a line. Each field also says
 * where its value goes in a SEG-Y trace header (byte position, type, switches). The layout builds
 * the columns of a table and parses text lines into its rows. It is saved as a text file with one
 * tab-separated line a field.
 */
public class AsciiFormat extends AbstractTableModel
{
	/** A field of the layout */
	public static class AsciiField
	{
		public String name = "";
		/** The type of the table column that holds the field */
		public DataType columnType = DataType.Int;
		public int start = 1;
		public int end = 1;
		/** The table column of the field (set by initTable or bindTable), or -1 */
		public int column = -1;
		/** The trace-header byte (counted from 1) and type that take the value */
		public int bytePosition = 1;
		public DataType dataType = DataType.Int;
		public boolean active = false;
		public boolean mirrored = false;
		public boolean locked = false;
		public boolean applySourceScale = false;
		public boolean applyReceiverScale = false;

		protected AsciiField copy()
		{
			AsciiField field = new AsciiField();
			field.name = name;
			field.columnType = columnType;
			field.start = start;
			field.end = end;
			field.bytePosition = bytePosition;
			field.dataType = dataType;
			field.active = active;
			field.mirrored = mirrored;
			field.locked = locked;
			field.applySourceScale = applySourceScale;
			field.applyReceiverScale = applyReceiverScale;
			return field;
		}
	}

	/** Whether the table shows the type column */
	public boolean showTypes = true;
	/** The row that the user has selected, or -1 */
	public int selectedRow = -1;
	/** Set by ProjectBase; nothing here reads it */
	public boolean modified = false;

	protected ArrayList<AsciiField> fields = new ArrayList<AsciiField>();
	protected GenericObjectListener listeners = new GenericObjectListener();

	// the headers of the table; guards read them and need them non-null
	private static final String[] columnNames = { "Name", "Type", "First", "Last" };
	private static final String[] flags = new String[0];

	public static String[] getFlags()
	{
		return flags;
	}

	public static String[] getColumnNames()
	{
		return columnNames;
	}

	public AsciiFormat()
	{
	}

	/** Told of every edit made in the table */
	public GenericObjectListener getListeners()
	{
		return listeners;
	}

	public ArrayList<AsciiField> getFields()
	{
		return fields;
	}

	public void setFilePath(String path)
	{
	}

	/** True when a field has this name (case ignored); a null name names nothing */
	public boolean contains(String name)
	{
		if (name == null)
			return false;
		for (AsciiField field : fields)
		{
			if (name.equalsIgnoreCase(field.name))
				return true;
		}
		return false;
	}

	//	=========================================================================================================
	//	FILE
	//	=========================================================================================================
	/** Replaces the layout with the one in the file */
	public void load(String path)
	{
		fields.clear();
		selectedRow = -1;
		addFile(path);
	}

	/** Adds the fields of the layout in the file after the present ones */
	public void addFile(String path)
	{
		try
		{
			if (!Tools_FileSystem.exists_file(path))
				return;
			BufferedReader reader = new BufferedReader(new FileReader(path));
			try
			{
				String line;
				while ((line = reader.readLine()) != null)
				{
					if (line.isEmpty())
						continue;
					String[] parts = line.split("\t", -1);
					AsciiField field = new AsciiField();
					field.name = parts[0];
					field.columnType = typeAt(parts, 1, field.columnType);
					field.start = intAt(parts, 2, field.start);
					field.end = intAt(parts, 3, field.end);
					field.bytePosition = intAt(parts, 4, field.bytePosition);
					field.dataType = typeAt(parts, 5, field.dataType);
					field.active = intAt(parts, 6, 0) != 0;
					field.mirrored = intAt(parts, 7, 0) != 0;
					field.locked = intAt(parts, 8, 0) != 0;
					field.applySourceScale = intAt(parts, 9, 0) != 0;
					field.applyReceiverScale = intAt(parts, 10, 0) != 0;
					fields.add(field);
				}
			}
			finally
			{
				reader.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes the layout to the file; an empty path writes nothing */
	public void save(String path)
	{
		try
		{
			if (path == null || path.isEmpty())
				return;
			PrintWriter writer = new PrintWriter(new FileWriter(path));
			try
			{
				for (AsciiField f : fields)
				{
					writer.println(f.name + "\t" + f.columnType.Description + "\t" + f.start + "\t" + f.end + "\t" + f.bytePosition + "\t"
							+ f.dataType.Description + "\t" + bit(f.active) + "\t" + bit(f.mirrored) + "\t" + bit(f.locked) + "\t"
							+ bit(f.applySourceScale) + "\t" + bit(f.applyReceiverScale));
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

	private static int bit(boolean value)
	{
		return value ? 1 : 0;
	}

	private static int intAt(String[] parts, int index, int fallback)
	{
		try
		{
			return (index < parts.length) ? Integer.parseInt(parts[index].trim()) : fallback;
		}
		catch (NumberFormatException e)
		{
			return fallback;
		}
	}

	private static DataType typeAt(String[] parts, int index, DataType fallback)
	{
		DataType type = (index < parts.length) ? DataType.typeFromDescription(parts[index]) : null;
		return (type == null) ? fallback : type;
	}

	//	=========================================================================================================
	//	ROWS
	//	=========================================================================================================
	/** Adds a field after the last one */
	public void addRow()
	{
		fields.add(new AsciiField());
	}

	public void deleteRow(int row)
	{
		if (row < 0 || row >= fields.size())
			return;
		fields.remove(row);
		selectedRow = Math.min(selectedRow, fields.size() - 1);
	}

	public void clearRows()
	{
		fields.clear();
		selectedRow = -1;
	}

	/** Puts the header settings of every field back to their defaults: byte 1, Int, all switches off */
	public void reset()
	{
		for (AsciiField field : fields)
		{
			field.bytePosition = 1;
			field.dataType = DataType.Int;
			field.active = false;
			field.mirrored = false;
			field.locked = false;
			field.applySourceScale = false;
			field.applyReceiverScale = false;
		}
	}

	/** Gives the field of the row the count characters from the first one (counted from 1) and selects it */
	public void navigate(int row, int first, int count)
	{
		if (row < 0 || row >= fields.size() || first < 1 || count < 1)
			return;
		fields.get(row).start = first;
		fields.get(row).end = first + count - 1;
		selectedRow = row;
	}

	/** Inserts a new field before the selected one */
	public void performFirstOption()
	{
		if (selectedRow < 0 || selectedRow >= fields.size())
			return;
		fields.add(selectedRow, new AsciiField());
	}

	/** Adds a copy of the selected field after it */
	public void performSecondOption()
	{
		if (selectedRow < 0 || selectedRow >= fields.size())
			return;
		fields.add(selectedRow + 1, fields.get(selectedRow).copy());
	}

	/** Moves the selected field up one row */
	public void performThirdOption()
	{
		if (selectedRow < 1 || selectedRow >= fields.size())
			return;
		Collections.swap(fields, selectedRow, selectedRow - 1);
		selectedRow--;
	}

	/** Moves the selected field down one row */
	public void performFourthOption()
	{
		if (selectedRow < 0 || selectedRow >= fields.size() - 1)
			return;
		Collections.swap(fields, selectedRow, selectedRow + 1);
		selectedRow++;
	}

	//	=========================================================================================================
	//	TABLES
	//	=========================================================================================================
	/** Adds a column to the table for every field; false (and nothing added) when a field has no name or no place */
	public boolean initTable(Table_Abstract table)
	{
		if (fields.isEmpty())
			return false;
		for (AsciiField field : fields)
		{
			if (field.name == null || field.name.trim().isEmpty() || field.start < 1 || field.end < field.start)
				return false;
		}
		for (AsciiField field : fields)
			field.column = table.column_append(field.name.trim(), field.columnType);
		return true;
	}

	/** Points every field at the table column of its name (-1 where the table has none) */
	public void bindTable(Table_Abstract table)
	{
		for (AsciiField field : fields)
			field.column = table.column_indexOfColumn(field.name);
	}

	public void parseLine(Table_Abstract table, String line)
	{
		parseLine(table, line, 0);
	}

	/**
	 * Adds a row to the table (prepared by initTable) with the values that the fields take from the
	 * line; a number that is missing or does not read takes the default value.
	 */
	public void parseLine(Table_Abstract table, String line, int defaultValue)
	{
		try
		{
			int row = table.row_increment();
			for (AsciiField field : fields)
			{
				if (field.column < 0)
					continue;
				String text = "";
				if (field.start <= line.length())
					text = line.substring(field.start - 1, Math.min(field.end, line.length())).trim();
				if (field.columnType == DataType.Text)
				{
					table.putString(row, field.column, text);
					continue;
				}
				double value = defaultValue;
				try
				{
					value = Double.parseDouble(text);
				}
				catch (NumberFormatException e)
				{
				}
				table.putDouble(row, field.column, value);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	//	=========================================================================================================
	//	TABLE MODEL
	//	=========================================================================================================
	// the table shows name, type, first and last character; without types the type column is left out
	private int kind(int column)
	{
		return (showTypes || column == 0) ? column : column + 1;
	}

	@Override
	public int getRowCount()
	{
		return fields.size();
	}

	@Override
	public int getColumnCount()
	{
		return showTypes ? 4 : 3;
	}

	@Override
	public String getColumnName(int column)
	{
		return columnNames[kind(column)];
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		AsciiField field = fields.get(row);
		switch (kind(column))
		{
		case 0:
			return field.name;
		case 1:
			return field.columnType.Description;
		case 2:
			return field.start;
		default:
			return field.end;
		}
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return true;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			AsciiField field = fields.get(row);
			String text = (value == null) ? "" : value.toString().trim();
			switch (kind(column))
			{
			case 0:
				field.name = text;
				break;
			case 1:
				DataType type = DataType.typeFromDescription(text);
				if (type != null)
					field.columnType = type;
				break;
			case 2:
				field.start = Math.max(1, Integer.parseInt(text));
				break;
			default:
				field.end = Math.max(1, Integer.parseInt(text));
				break;
			}
			fireTableCellUpdated(row, column);
			listeners.broadcast(this, field);
		}
		catch (NumberFormatException e)
		{
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
