/*
 * Collects world points from single left clicks into a list, and the first click after an entry
 * ended starts a new list. A double click or right click during an entry stops editing and sets
 * finished. Pointer moves are kept in pixels so paintOverlay can draw a line from the last point
 * to the mouse. Listeners read the public flags after each broadcast.
 */
package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

/**
 * Points entered with left clicks (editing); a double click or a right click ends the entry (finished).
 * Broadcasts after each point and at the end. A closed picker draws its points as a polygon.
 */
public class PointPicker extends CanvasEventHandler
{
	public boolean enabled = true;
	public boolean closed = false;
	public boolean editing = false;
	public boolean finished = false;
	protected final ArrayList<double[]> points = new ArrayList<double[]>();
	/**
	 * Stays at -1 until the first move, which keeps the line to the pointer from being drawn.
	 */
	protected int pointerX = -1, pointerY = -1;

	public PointPicker()
	{
	}

	public int getPointCount()
	{
		return points.size();
	}

	/** Drops the points, as a new entry does */
	public void clear()
	{
		points.clear();
	}

	public double getX(int index)
	{
		return points.get(index)[0];
	}

	public double getY(int index)
	{
		return points.get(index)[1];
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		if (!enabled)
			return;
		if (event.getID() == MouseEvent.MOUSE_MOVED)
		{
			pointerX = event.getX();
			pointerY = event.getY();
			return;
		}
		if (event.getID() != MouseEvent.MOUSE_CLICKED)
			return;
		// AWT reports a double click as a click with count 1 and then one with count 2, so its
		// first click adds a point before the second one finishes the entry.
		if (event.getButton() == MouseEvent.BUTTON1 && event.getClickCount() == 1)
		{
			// Points are kept after an entry finishes, so listeners and getX and getY can still
			// read them until the next click.
			if (!editing)
				points.clear();
			points.add(new double[] { worldX(canvas, event), worldY(canvas, event) });
			editing = true;
			finished = false;
			broadcast(this, null);
		}
		else if (editing && (event.getButton() == MouseEvent.BUTTON3 || event.getClickCount() == 2))
		{
			editing = false;
			finished = true;
			broadcast(this, null);
		}
	}

	@Override
	public void paintOverlay(PlotCanvas canvas, Graphics2D g)
	{
		if (points.isEmpty())
			return;
		MapLayerType t = canvas.getAxes();
		g.setColor(Color.blue);
		g.setStroke(new BasicStroke(1.5f));
		int n = points.size();
		for (int i = 1; i < n; i++)
			g.drawLine(t.toPixelX(getX(i - 1)), t.toPixelY(getY(i - 1)), t.toPixelX(getX(i)), t.toPixelY(getY(i)));
		// The pointer is already in pixels, so it is drawn without conversion; the closing edge is
		// drawn only after editing ends and with more than two points.
		if (editing && pointerX >= 0)
			g.drawLine(t.toPixelX(getX(n - 1)), t.toPixelY(getY(n - 1)), pointerX, pointerY);
		else if (closed && n > 2)
			g.drawLine(t.toPixelX(getX(n - 1)), t.toPixelY(getY(n - 1)), t.toPixelX(getX(0)), t.toPixelY(getY(0)));
		// Each point gets a 5 by 5 square centred on it.
		for (int i = 0; i < n; i++)
			g.fillRect(t.toPixelX(getX(i)) - 2, t.toPixelY(getY(i)) - 2, 5, 5);
	}
}
