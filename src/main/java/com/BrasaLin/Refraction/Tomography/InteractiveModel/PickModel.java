package com.BrasaLin.Refraction.Tomography.InteractiveModel;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

/**
 * One tomography pick: its location, model velocity (value, m/s) and depth, and the points of its branch or outline
 * (world units: offset, time) that it paints as a line, closed when closed, with a symbol on each point; with
 * useVelocity, reduced by velocity (m/s) like the gather it is drawn on.
 */
public class PickModel implements PaintListener
{
	public void clear()
	{
		points.clear();
	}

	public void addPoint(double x, double y)
	{
		points.add(new double[] { x, y });
	}

	/** Ends the point list (the line is drawn from the points) */
	public void finish()
	{
	}

	public boolean hasPoints()
	{
		return !points.isEmpty();
	}

	/** Drops points that are not finite */
	public void refresh()
	{
		points.removeIf(p -> !Double.isFinite(p[0]) || !Double.isFinite(p[1]));
	}

	/** Kept for its callers: paint draws the line from the points */
	public void rebuild()
	{
	}

	@Override
	public boolean isHidden(int layer)
	{
		return !active || points.isEmpty();
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		try
		{
			MapLayerType t = context.layer;
			Graphics2D g = context.graphics;
			g.setColor(color);
			g.setStroke(new BasicStroke(2.0f));
			int[] px = new int[points.size()], py = new int[points.size()];
			for (int i = 0; i < points.size(); i++)
			{
				px[i] = t.toPixelX(points.get(i)[0]);
				py[i] = t.toPixelY(points.get(i)[1] - ((useVelocity && velocity > 0) ? 1000.0 * Math.abs(points.get(i)[0]) / velocity : 0.0));
				g.fillRect(px[i] - 3, py[i] - 3, 7, 7);
			}
			if (closed)
				g.drawPolygon(px, py, px.length);
			else
				g.drawPolyline(px, py, px.length);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		for (double[] p : points)
		{
			rangeX.expandRange(p[0]);
			rangeY.expandRange(p[1] - ((useVelocity && velocity > 0) ? 1000.0 * Math.abs(p[0]) / velocity : 0.0));
		}
	}

	public boolean active = true;
	public boolean closed = false;
	public boolean useVelocity = false;
	public Color color = Color.blue;
	public double x, y, velocity, value, depth;
	public final ArrayList<double[]> points = new ArrayList<double[]>();
}
