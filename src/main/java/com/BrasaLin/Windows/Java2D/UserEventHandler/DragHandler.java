package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.MouseEvent;

/**
 * The pointer moving over the canvas (worldX, worldY) and, while the left button drags, the world
 * distance moved since the last report (dx, dy; 0 for a plain move).
 */
public class DragHandler extends CanvasEventHandler
{
	public double worldX, worldY;
	public double dx, dy;

	public DragHandler()
	{
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		int id = event.getID();
		double x = worldX(canvas, event), y = worldY(canvas, event);
		if (id == MouseEvent.MOUSE_PRESSED)
		{
			worldX = x;
			worldY = y;
			return;
		}
		if (id != MouseEvent.MOUSE_MOVED && id != MouseEvent.MOUSE_DRAGGED)
			return;
		dx = (id == MouseEvent.MOUSE_DRAGGED) ? x - worldX : 0.0;
		dy = (id == MouseEvent.MOUSE_DRAGGED) ? y - worldY : 0.0;
		worldX = x;
		worldY = y;
		broadcast(this, null);
	}
}
