/*
 * Shows the first count PlotPanels of a growing list in one row of a GridLayout; setPlotCount
 * creates panels on demand and never discards them. A press on any canvas records its index as
 * activeIndex, which getActiveCanvas reads. The interactive setting is stored so panels made later
 * start with it.
 */
package com.BrasaLin.Windows.Java2D;

import com.PecosCore.Shared.ExceptionMonitor;

import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Several PlotPanels side by side; the one last clicked is the active one.
 */
public class PlotPanel2 extends JPanel
{
	private static final long serialVersionUID = 1L;

	protected final ArrayList<PlotPanel> plots = new ArrayList<PlotPanel>();
	protected int activeIndex = 0;
	protected boolean interactive = true;

	public PlotPanel2(int count)
	{
		super(new GridLayout(1, 1));
		setPlotCount(count);
	}

	/** Shows count plots; plots beyond the count keep their content for when they come back */
	public void setPlotCount(int count)
	{
		try
		{
			// Counts below 1 become 1.
			count = Math.max(1, count);
			while (plots.size() < count)
			{
				final PlotPanel plot = new PlotPanel(interactive);
				// The index is fixed per panel because panels are never removed or reordered.
				final int index = plots.size();
				plot.getCanvas().addMouseListener(new MouseAdapter()
				{
					@Override
					public void mousePressed(MouseEvent e)
					{
						activeIndex = index;
					}
				});
				plots.add(plot);
			}
			removeAll();
			setLayout(new GridLayout(1, count));
			for (int i = 0; i < count; i++)
				add(plots.get(i));
			// Keeps the active index on a shown plot: active 3 with count 2 becomes 1.
			activeIndex = Math.min(activeIndex, count - 1);
			revalidate();
			repaint();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public PlotCanvas getCanvas(int index)
	{
		// Plots hidden by a smaller count can still be reached here.
		return plots.get(index).getCanvas();
	}

	public PlotCanvas getActiveCanvas()
	{
		return getCanvas(activeIndex);
	}

	public void setInteractive(boolean interactive)
	{
		this.interactive = interactive;
		for (PlotPanel plot : plots)
			plot.setInteractive(interactive);
	}

	public void setTitle(int index, String title)
	{
		plots.get(index).setTitle(title);
	}

	public void setLayerOrder(MapLayerType.CanvasLayerOrder order)
	{
		for (PlotPanel plot : plots)
			plot.getCanvas().getAxes().setLayerOrder(order);
	}

	/** Removes the paintables of every plot and fits their views again */
	public void reset()
	{
		for (PlotPanel plot : plots)
		{
			plot.getCanvas().clear();
			plot.getCanvas().fitView();
		}
	}

	public void refresh()
	{
		for (PlotPanel plot : plots)
			plot.getCanvas().refresh();
	}
}
