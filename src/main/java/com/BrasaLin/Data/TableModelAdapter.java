package com.BrasaLin.Data;

import javax.swing.table.AbstractTableModel;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * A read-only Swing table model over a Table_Abstract: one table column a column, one row a row,
 * each value shown as the table's text of it.
 */
public class TableModelAdapter extends AbstractTableModel
{
	protected Table_Abstract table;

	public TableModelAdapter(Table_Abstract table)
	{
		this.table = table;
	}

	@Override
	public int getRowCount()
	{
		return (table == null) ? 0 : table.row_count();
	}

	@Override
	public int getColumnCount()
	{
		return (table == null) ? 0 : table.column_count();
	}

	@Override
	public String getColumnName(int column)
	{
		String name = table.column_name(column);
		return (name == null) ? "" : name;
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		try
		{
			return table.getString(row, column);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return "";
	}
}
