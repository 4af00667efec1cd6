package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.Arrays;

/**
 * Picks and model points: a left click adds a pick (pickX, pickY; modelMode off), a Shift + left click adds
 * a model point (pointX, pointY; modelMode on) and, while there are model points, the pointer position
 * (lastX, lastY) follows the mouse. A right click removes everything.
 */
public class PointPickHandler extends CanvasEventHandler
{
	public boolean active = true;
	public boolean modelMode = false;
	public int pickCount = 0;
	public double[] pickX = new double[0], pickY = new double[0];
	public int pointCount = 0;
	public double[] pointX = new double[0], pointY = new double[0];
	public double lastX, lastY;

	public PointPickHandler()
	{
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		if (!active)
			return;
		double x = worldX(canvas, event), y = worldY(canvas, event);
		if (event.getID() == MouseEvent.MOUSE_MOVED)
		{
			lastX = x;
			lastY = y;
			if (pointCount > 0)
			{
				modelMode = true;
				broadcast(this, null);
			}
			return;
		}
		if (event.getID() != MouseEvent.MOUSE_CLICKED)
			return;
		if (event.getButton() == MouseEvent.BUTTON3)
		{
			pickCount = pointCount = 0;
			modelMode = false;
		}
		else if (event.getButton() == MouseEvent.BUTTON1 && event.isShiftDown())
		{
			pointX = add(pointX, pointCount, x);
			pointY = add(pointY, pointCount, y);
			pointCount++;
			modelMode = true;
		}
		else if (event.getButton() == MouseEvent.BUTTON1)
		{
			pickX = add(pickX, pickCount, x);
			pickY = add(pickY, pickCount, y);
			pickCount++;
			modelMode = false;
		}
		lastX = x;
		lastY = y;
		broadcast(this, null);
	}

	protected static double[] add(double[] values, int count, double value)
	{
		double[] result = (count < values.length) ? values : Arrays.copyOf(values, Math.max(8, 2 * count));
		result[count] = value;
		return result;
	}

	@Override
	public void paintOverlay(PlotCanvas canvas, Graphics2D g)
	{
		MapLayerType t = canvas.getAxes();
		g.setColor(Color.red);
		for (int i = 0; i < pickCount; i++)
		{
			int x = t.toPixelX(pickX[i]), y = t.toPixelY(pickY[i]);
			g.drawLine(x - 4, y, x + 4, y);
			g.drawLine(x, y - 4, x, y + 4);
		}
	}
}
