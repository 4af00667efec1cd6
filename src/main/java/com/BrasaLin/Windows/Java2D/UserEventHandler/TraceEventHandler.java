package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.event.MouseEvent;

/**
 * Selects a point of a point layer: a left click selects the nearest (selectedIndex, traceOffset -1);
 * a left drag from one point to another gives the second as traceOffset. With tracking the point under
 * the moving pointer is selected too.
 */
public class TraceEventHandler extends CanvasEventHandler
{
	public PointPaintable layer;
	public boolean trackingEnabled = false;
	public int selectedIndex = -1;
	public int traceOffset = -1;
	protected final PlotCanvas canvas;
	protected int pressX, pressY;

	public TraceEventHandler(PlotCanvas canvas)
	{
		this.canvas = canvas;
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		if (layer == null)
			return;
		int id = event.getID();
		if (id == MouseEvent.MOUSE_MOVED && trackingEnabled)
		{
			int index = layer.findIndex(event.getX(), event.getY());
			if (index != selectedIndex)
			{
				selectedIndex = index;
				traceOffset = -1;
				broadcast(this, null);
			}
		}
		else if (id == MouseEvent.MOUSE_PRESSED && event.getButton() == MouseEvent.BUTTON1)
		{
			pressX = event.getX();
			pressY = event.getY();
		}
		else if (id == MouseEvent.MOUSE_RELEASED && event.getButton() == MouseEvent.BUTTON1)
		{
			boolean dragged = Math.abs(event.getX() - pressX) + Math.abs(event.getY() - pressY) > 3;
			selectedIndex = layer.findIndex(pressX, pressY);
			traceOffset = dragged ? layer.findIndex(event.getX(), event.getY()) : -1;
			broadcast(this, null);
			this.canvas.repaint();
		}
	}
}
