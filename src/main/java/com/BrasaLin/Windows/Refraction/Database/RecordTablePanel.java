package com.BrasaLin.Windows.Refraction.Database;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Data.HeaderTableModel;
import com.BrasaLin.JDBC.DatabaseConnection;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Shared.ScrollTablePane;

/**
 * The record of a shot as a list to edit: a row for each column of the project's shot table, with its name and
 * the shot's value in it. saveChanges writes the values changed into the shot table and its database table.
 */
public class RecordTablePanel extends ScrollTablePane
{
	private static final long serialVersionUID = 1L;

	protected Table_Memory record = new Table_Memory();
	protected HeaderTableModel model = new HeaderTableModel(record);
	/** The shot's row in the shot table, -1 before a shot is loaded */
	protected int shotRow = -1;

	public RecordTablePanel()
	{
		try
		{
			record.column_append("Column", DataType.Text);
			record.column_append("Value", DataType.Text);
			model.setColumnEditable(1, true);
			table.setModel(model);
			setColumnWidth(0, 300);
			setColumnWidth(1, 300);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the record of the shot of that ID (none for a shot the table hasn't) */
	public void loadRecord(int shotId)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			Table_Abstract shots = context.shotTable();
			shotRow = context.getShotMap().get(shotId);
			record.row_clear(false);
			for (int c = 0; shotRow >= 0 && c < shots.column_count(); c++)
			{
				int row = record.row_increment();
				record.putString(row, 0, shots.column_name(c));
				record.putString(row, 1, shots.getString(shotRow, c));
			}
			model.fireTableDataChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Writes each value that was changed into the shot table, and that column of the table into the database */
	public void saveChanges()
	{
		try
		{
			if (table.isEditing())
				table.getCellEditor().stopCellEditing();
			RefractionContext context = RefractionContext.getInstance();
			Table_Abstract shots = context.shotTable();
			DatabaseConnection database = context.getDatabase();
			for (int c = 0; shotRow >= 0 && c < Math.min(record.row_count(), shots.column_count()); c++)
			{
				String value = record.getString(c, 1);
				if (value.equals(shots.getString(shotRow, c)))
					continue;
				shots.putString(shotRow, c, value);
				if (database != null)
					database.updateRows(shots, shots.column_name(c));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
