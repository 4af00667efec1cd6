/*
 * Shows the project's file table in a JTable below a Refresh button. The table model is rebuilt
 * from RefractionContext at construction and on each press. InspectorComponent reuses this layout
 * and overrides refresh.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Data.TableModelAdapter;
import com.BrasaLin.Refraction.RefractionContext;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * The project's files table: the SEG-Y files imported into the project, one row a file; read again on Refresh.
 */
public class FileComponent extends LinearLayoutWidget implements ActionListener
{
	protected JTable table = new JTable();
	protected JButton refreshButton;

	public FileComponent()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		try
		{
			refreshButton = createButton("Refresh", this, 0);
			addComponent(new JScrollPane(table), 10);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void refresh()
	{
		// Each call installs a new adapter, so the view shows the file table as it is at that
		// moment.
		table.setModel(new TableModelAdapter(RefractionContext.getInstance().getFileTable()));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		try
		{
			// Refresh is the only button, so every action event reloads the table.
			refresh();
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
