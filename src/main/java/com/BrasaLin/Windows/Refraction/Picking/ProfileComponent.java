package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.TablePlot.TablePlotPanel;

import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A profile view: the chosen columns of the shot or the receiver table plotted along the stations (the
 * table's rows), one strip a column. The picking menu hands the view its mode in SharedApplicationData.v, which
 * the view keeps (mode) and clears.
 */
public class ProfileComponent extends LinearLayoutWidget implements ListSelectionListener
{
	public final String mode;

	protected JComboBox<String> tableCombo = new JComboBox<String>(new String[] { "Shots", "Receivers" });
	protected JList<String> columnList = new JList<String>();
	protected TablePlotPanel plot = new TablePlotPanel();

	public ProfileComponent()
	{
		super(LinearLayoutWidget.Direction.Vertical, 3, null);
		SharedApplicationData data = SharedApplicationData.singleton();
		mode = data.v;
		data.v = null;
		try
		{
			addComponent(tableCombo, 0);
			addComponent(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(columnList), plot), 10);
			tableCombo.addActionListener(e -> refresh());
			columnList.addListSelectionListener(this);
			refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public Table_Abstract getTable()
	{
		RefractionContext context = RefractionContext.getInstance();
		return (tableCombo.getSelectedIndex() == 1) ? context.receiverTable() : context.shotTable();
	}

	/** Lists the columns of the chosen table */
	public void refresh()
	{
		columnList.setListData(getTable().column_listOfNames().toArray(new String[0]));
		plot.setTable(getTable());
		plot.setColumnCount(0);
		plot.repaint();
	}

	/** Plots the columns chosen */
	public void setColumns(List<String> names)
	{
		plot.setTable(getTable());
		for (int i = 0; i < names.size(); i++)
			plot.setColumnName(i, names.get(i));
		plot.setColumnCount(names.size());
		plot.repaint();
	}

	@Override
	public void valueChanged(ListSelectionEvent e)
	{
		try
		{
			if (!e.getValueIsAdjusting())
				setColumns(columnList.getSelectedValuesList());
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
		}
	}
}
