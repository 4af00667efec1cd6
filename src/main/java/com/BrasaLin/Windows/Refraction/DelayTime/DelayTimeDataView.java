/*
 * Shows copies of the shot and the receiver tables cut down to the station id and the delay-time
 * columns each table has, one tab per table. delayTimeColumns builds the copy and is static, so
 * other views can use it too. refresh runs at construction, from the Refresh button, and on column
 * or project changes.
 */
package com.BrasaLin.Windows.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.ApplicationFrames.ApplicationFrame;
import com.BrasaLin.Windows.Shared.TabPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The delay-time solution at the stations: a tab each for the shot and the receiver table, with the station id
 * (the table's first column) and, layer by layer, the solution's columns that the table has (velocity, delay
 * time, elevation, error, count). It shows them anew when columns change.
 */
public class DelayTimeDataView extends LinearLayoutWidget implements ApplicationFrame, ActionListener, Messenger.Listener
{
	public DelayTimeDataView()
	{
		super(Direction.Vertical, 3, null);
		try
		{
			tabs.addTab("Shots", new JScrollPane(shotTable));
			tabs.addTab("Receivers", new JScrollPane(receiverTable));
			addComponent(tabs, 10);
			LinearLayoutWidget buttons = createHorizontal(3, null, 0);
			// The button's action goes to actionPerformed, which refreshes.
			buttons.createButton("Refresh", this, 0);
			buttons.addStretch(10);
			refresh();
			// The listener is registered only while the view is displayable.
			Messenger.singleton().addListenerWhileDisplayable(this, this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the project's tables anew */
	public void refresh()
	{
		RefractionContext context = RefractionContext.getInstance();
		// Each refresh builds new copies and new models, so the tables show the project tables as
		// they stand at that moment.
		shotTable.setModel(new TableModelAdapter(delayTimeColumns(context.shotTable())));
		receiverTable.setModel(new TableModelAdapter(delayTimeColumns(context.receiverTable())));
	}

	/** A copy of the table's first column and of the delay-time columns it has, layer by layer (Double) */
	public static Table_Memory delayTimeColumns(Table_Abstract table)
	{
		Table_Memory result = new Table_Memory();
		result.setName(table.name());
		// A table without columns gives an empty result that keeps only the name.
		if (table.column_count() < 1)
			return result;
		// source maps each result column to its table column; entry 0 is the id column.
		int[] source = new int[table.column_count()];
		int count = 0;
		source[count++] = 0;
		result.column_append(table.column_name(0), table.column_type(0));
		for (int layer = 0; layer < Ensemble.layerCount; layer++)
		{
			// For each layer the five names are tried in this order, which sets the result's
			// column order.
			for (String name : new String[] { Pecos.getColNameVel(layer), Pecos.getColNameDT(layer), Pecos.getColNameElev(layer),
				Pecos.getColNameError(layer), Pecos.getColNameCount(layer) })
			{
				int column = table.column_indexOfColumn(name);
				// A missing column (negative index) is skipped, and so is index 0, so the id
				// column cannot appear twice.
				if (column <= 0)
					continue;
				source[count++] = column;
				// Every copied column is typed Double, whatever its type in the table.
				result.column_append(name, DataType.Double);
			}
		}
		for (int row = 0; row < table.row_count(); row++)
		{
			int target = result.row_increment();
			// The id is copied as text into a column that keeps the table's own type.
			result.putString(target, 0, table.getString(row, 0));
			// For example, with Vel at column 4 and DT at column 7, source is {0, 4, 7} and count
			// is 3, so each row copies columns 4 and 7 into result columns 1 and 2.
			for (int column = 1; column < count; column++)
				result.putDouble(target, column, table.getDouble(row, source[column]));
		}
		return result;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		try
		{
			// The copies are rebuilt only on these two messages.
			if (message == Messenger.Message.ColumnsModified || message == Messenger.Message.ProjectVersionChanged)
				refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public String getTitle()
	{
		return "Delay-time data";
	}

	@Override
	public String getTooltip()
	{
		return "The delay-time columns of the shot and receiver tables";
	}

	@Override
	public String getHeading()
	{
		return "Delay-time data";
	}

	@Override
	public boolean isClosable()
	{
		return true;
	}

	protected final TabPanel tabs = new TabPanel();
	protected final JTable shotTable = new JTable();
	protected final JTable receiverTable = new JTable();
}
