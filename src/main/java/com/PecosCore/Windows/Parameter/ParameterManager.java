package com.PecosCore.Windows.Parameter;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.LinearLayoutWidget;

import java.awt.Component;
import java.util.ArrayList;

/**
 * Holds named parameter grids, shows them in one editor and reads their values.
 */
public class ParameterManager
{
	protected IParameterWidgetListener listener;
	protected ArrayList<Parameter_Grid> grids = new ArrayList<Parameter_Grid>();

	/**
	 * Constructor
	 * @param listener Hears of edits in any grid; may be null
	 */
	public ParameterManager(IParameterWidgetListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Creates a grid and adds it to the editor
	 * @param name The name the grid is found by
	 * @param title The border title; null for no border
	 */
	public Parameter_Grid create_Parameter_Grid(String name, String title)
	{
		Parameter_Grid grid = new Parameter_Grid(name, title, listener);
		grids.add(grid);
		return grid;
	}

	/** A panel holding every grid, one below the other */
	public Component editor()
	{
		LinearLayoutWidget editor = LinearLayoutWidget.vert(0, null);
		try
		{
			for (Parameter_Grid grid : grids)
				editor.addComponent(grid, 0);
		}
		catch (Exception e) { ExceptionMonitor.add(e); }
		return editor;
	}

	/**
	 * The value of a parameter in a named grid, limited to [min, max]
	 * @return The default when no grid or row has the name, or the text is not a number
	 */
	public double getGridDouble(String gridName, String key, double def, double min, double max)
	{
		if (gridName == null)
			return def;

		for (Parameter_Grid grid : grids)
		{
			if (gridName.equals(grid.name))
				return grid.getDouble(key, def, min, max);
		}
		return def;
	}
}
