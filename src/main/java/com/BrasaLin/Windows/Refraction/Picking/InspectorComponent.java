package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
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
 * The inspector (J175): the header values of the traces of the ensemble the picking shows
 * (RefractionContext.getActiveEnsemble), one row a trace, one column a header entry; read again on Refresh.
 */
public class InspectorComponent extends LinearLayoutWidget implements ActionListener
{
	protected JTable table = new JTable();
	protected JButton refreshButton;

	public InspectorComponent()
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

	public JTable getTable()
	{
		return table;
	}

	public void refresh()
	{
		Ensemble ensemble = RefractionContext.getInstance().getActiveEnsemble();
		table.setModel(new TableModelAdapter((ensemble == null) ? new Table_Memory() : Tools_Ensemble.createPopulatedTable(ensemble, null)));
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
