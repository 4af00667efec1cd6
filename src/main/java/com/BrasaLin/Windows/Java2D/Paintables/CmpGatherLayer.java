/*
 * Paints each node of a SparseCmpGatherManager as a dot at its x and y (indices 0 and 1), shaded
 * by its count at index 2, and rings the manager's selected point in red; the nodes alone set the
 * bounds.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Data.Seismic.SparseCmpGatherManager;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The CMP gather nodes of a gather manager on a map, darker for more traces; the selected gather ringed.
 */
public class CmpGatherLayer implements PaintListener
{
	protected final SparseCmpGatherManager manager;

	public CmpGatherLayer(SparseCmpGatherManager manager)
	{
		this.manager = manager;
	}

	@Override
	public boolean isHidden(int layer)
	{
		return manager == null || manager.size() == 0;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		// Everything is drawn in the line pass only.
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		// Starting at 1 keeps the divisor positive when every count is zero.
		double most = 1;
		for (double[] node : manager.getNodes())
			most = Math.max(most, node[2]);
		for (double[] node : manager.getNodes())
		{
			// The largest count gives level 0, full blue; half of it gives 100, and a count of 0
			// gives 200, nearly white.
			int level = (int) (200 * (1.0 - node[2] / most));
			g.setColor(new Color(level, level, 255));
			g.fillOval(t.toPixelX(node[0]) - 3, t.toPixelY(node[1]) - 3, 7, 7);
		}
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2.0f));
		g.drawOval(t.toPixelX(manager.selectedX) - 6, t.toPixelY(manager.selectedY) - 6, 12, 12);
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		for (double[] node : manager.getNodes())
		{
			rangeX.expandRange(node[0]);
			rangeY.expandRange(node[1]);
		}
	}

}
