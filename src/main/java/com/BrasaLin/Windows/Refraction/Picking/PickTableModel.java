package com.BrasaLin.Windows.Refraction.Picking;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleFirstBreakPickPlotData;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

/**
 * The picks drawn on the picking window's ensembles, one row a pick: its name, whether it is shown, its colour and
 * its size. The rows come from the ensembles given (setEnsemble) and keep the choices made in the table, which
 * setEnsemble applies to each ensemble's pick plot data; an edit is broadcast on getListener().
 */
public class PickTableModel extends AbstractTableModel
{
	protected static PickTableModel instance;

	protected final GenericObjectListener listener = new GenericObjectListener();
	protected final ArrayList<Object[]> rows = new ArrayList<Object[]>();
	protected final ArrayList<Java2D_PointSymbol> symbols = new ArrayList<Java2D_PointSymbol>();
	protected final ArrayList<String> names = new ArrayList<String>();
	protected Ensemble ensemble;

	public static synchronized PickTableModel getInstance()
	{
		if (instance == null)
			instance = new PickTableModel();
		return instance;
	}

	public GenericObjectListener getListener()
	{
		return listener;
	}

	/** Takes the ensemble's picks (those it draws, and the hidden ones its headers hold) into the rows and gives the ensemble the rows' choices */
	public void setEnsemble(Ensemble ensemble)
	{
		try
		{
			this.ensemble = ensemble;
			names.clear();
			if (ensemble == null)
				return;
			for (EnsembleFirstBreakPickPlotData.Entry entry : new ArrayList<EnsembleFirstBreakPickPlotData.Entry>(ensemble.pickPlotData().entries))
			{
				names.add(entry.name);
				if (indexOf(entry.name) < 0)
				{
					rows.add(new Object[] { entry.name, Boolean.TRUE, entry.color, entry.size });
					symbols.add(entry.symbol);
				}
			}
			for (Object[] row : rows)
				if (!(Boolean) row[1] && ensemble.dictionary().getEntryIndex((String) row[0]) >= 0)
					names.add((String) row[0]);
			apply();
			fireTableDataChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected int indexOf(String name)
	{
		for (int i = 0; i < rows.size(); i++)
		{
			if (rows.get(i)[0].equals(name))
				return i;
		}
		return -1;
	}

	/** Draws the ensemble's picks as the rows say: the shown ones in their colour and size, the others not */
	protected void apply()
	{
		EnsembleFirstBreakPickPlotData data = ensemble.pickPlotData();
		for (int i = 0; i < rows.size(); i++)
		{
			Object[] row = rows.get(i);
			data.entries.removeIf(entry -> entry.name.equals(row[0]));
			if (names.contains(row[0]) && (Boolean) row[1])
				data.add((String) row[0], (Color) row[2], (Integer) row[3], symbols.get(i));
		}
	}

	@Override
	public int getRowCount()
	{
		return rows.size();
	}

	@Override
	public int getColumnCount()
	{
		return 4;
	}

	@Override
	public Class<?> getColumnClass(int column)
	{
		return new Class<?>[] { String.class, Boolean.class, Color.class, Integer.class }[column];
	}

	@Override
	public Object getValueAt(int row, int column)
	{
		return rows.get(row)[column];
	}

	@Override
	public boolean isCellEditable(int row, int column)
	{
		return column > 0;
	}

	@Override
	public void setValueAt(Object value, int row, int column)
	{
		try
		{
			rows.get(row)[column] = value;
			if (ensemble != null)
				apply();
			fireTableRowsUpdated(row, row);
			listener.broadcast(this, null);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
