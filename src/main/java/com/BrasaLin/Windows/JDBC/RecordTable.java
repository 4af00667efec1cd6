package com.BrasaLin.Windows.JDBC;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * Records (rows of values) and the table model that ResultTableDialog shows them with: the last record first.
 */
public class RecordTable
{
	/** One record: its values, one a column */
	public static class Record
	{
		public Object[] values;

		public Record(Object... values)
		{
			this.values = values;
		}
	}

	/** The records in reverse order: row 0 is the last record */
	public static class RecordTableModel extends AbstractTableModel
	{
		private static final long serialVersionUID = 1L;

		protected String[] columnNames;
		protected ArrayList<Record> records;

		public RecordTableModel(String[] columnNames, ArrayList<Record> records)
		{
			this.columnNames = columnNames;
			this.records = records;
		}

		@Override
		public int getRowCount()
		{
			return records.size();
		}

		@Override
		public int getColumnCount()
		{
			return columnNames.length;
		}

		@Override
		public String getColumnName(int column)
		{
			return columnNames[column];
		}

		@Override
		public Object getValueAt(int row, int column)
		{
			return records.get(records.size() - 1 - row).values[column];
		}
	}
}
