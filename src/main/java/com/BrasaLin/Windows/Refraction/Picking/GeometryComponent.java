/*
 * Two JTables in tabs, the shot table at index 0 and the receiver table at index 1. refresh
 * rebuilds both models from RefractionContext and titles each tab with its table's name. refresh
 * runs at construction, on each Refresh press, and on Messenger messages about shot or receiver
 * geometry, modified columns or a new project version.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Messenger;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

/**
 * The project's geometry: its shot and its receiver table, a tab each, read again on Refresh and when
 * the program says the geometry or the project changed.
 */
public class GeometryComponent extends LinearLayoutWidget implements ActionListener, Messenger.Listener
{
	protected JTable shotTable = new JTable(), receiverTable = new JTable();
	protected JTabbedPane tabs = new JTabbedPane();
	protected JButton refreshButton;

	public GeometryComponent()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			refreshButton = createButton("Refresh", this, 0);
			// Both tabs start with a blank title that refresh replaces. The order of these two
			// addTab calls must match the index mapping in getTable and the order of the array in
			// refresh.
			tabs.addTab(" ", new JScrollPane(shotTable));
			tabs.addTab(" ", new JScrollPane(receiverTable));
			addComponent(tabs, 10);
			refresh();
			Messenger.singleton().addListenerWhileDisplayable(this, this);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public JTable getTable(int index)
	{
		// Any index other than 0 gives the receiver table.
		return (index == 0) ? shotTable : receiverTable;
	}

	public void refresh()
	{
		RefractionContext context = RefractionContext.getInstance();
		Table_Abstract[] tables = { context.shotTable(), context.receiverTable() };
		for (int i = 0; i < 2; i++)
		{
			getTable(i).setModel(new TableModelAdapter(tables[i]));
			// A table without a name keeps a single space as its title, the same placeholder the
			// tab was created with.
			tabs.setTitleAt(i, (tables[i].name() == null) ? " " : tables[i].name());
		}
	}

	@Override
	public void handleMessenger(Messenger.Message message, Object sender, Object argument)
	{
		try
		{
			// All other messages are ignored.
			if (message == Messenger.Message.ShotGeometryChanged || message == Messenger.Message.ReceiverGeometryChanged || message == Messenger.Message.ColumnsModified
					|| message == Messenger.Message.ProjectVersionChanged)
				refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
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
}
