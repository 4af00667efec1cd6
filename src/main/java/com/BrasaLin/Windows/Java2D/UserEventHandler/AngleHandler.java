package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;

/**
 * A line dragged with the left button, from (startX, startY), the pivot, to (endX, endY): its angle
 * (radians from the x axis), its velocity |dx / dy| * 1000 (x in metres over y in ms) and the box it spans.
 * Broadcasts while the drag goes on (dragInProgress) and once more when it ends away from its start (a click draws no line).
 * A locked handler ignores the mouse.
 */
public class AngleHandler extends CanvasEventHandler
{
	public double startX, startY, endX, endY;
	public double pivotX, pivotY;
	public double minX, minY, maxX, maxY;
	public double angle, velocity;
	public boolean dragInProgress = false;
	public boolean locked = false;
	protected boolean drawn = false;
	protected double pressX, pressY;

	public AngleHandler()
	{
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		if (locked || (event.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == 0 && event.getID() != MouseEvent.MOUSE_RELEASED)
			return;
		double x = worldX(canvas, event), y = worldY(canvas, event);
		switch (event.getID())
		{
			case MouseEvent.MOUSE_PRESSED:
				if (event.getButton() != MouseEvent.BUTTON1)
					return;
				pressX = x;
				pressY = y;
				dragInProgress = true;
				return;
			case MouseEvent.MOUSE_DRAGGED:
				if (!dragInProgress)
					return;
				update(x, y);
				broadcast(this, null);
				return;
			case MouseEvent.MOUSE_RELEASED:
				if (!dragInProgress || event.getButton() != MouseEvent.BUTTON1)
					return;
				dragInProgress = false;
				if (x == pressX && y == pressY)
					return;
				update(x, y);
				broadcast(this, null);
				return;
			default:
		}
	}

	protected void update(double x, double y)
	{
		startX = pivotX = pressX;
		startY = pivotY = pressY;
		drawn = true;
		endX = x;
		endY = y;
		minX = Math.min(startX, endX);
		maxX = Math.max(startX, endX);
		minY = Math.min(startY, endY);
		maxY = Math.max(startY, endY);
		angle = Math.atan2(endY - startY, endX - startX);
		velocity = (endY != startY) ? Math.abs((endX - startX) / (endY - startY)) * 1000.0 : 0.0;
	}

	@Override
	public void paintOverlay(PlotCanvas canvas, Graphics2D g)
	{
		if (!drawn)
			return;
		MapLayerType t = canvas.getAxes();
		g.setColor(Color.red);
		g.setStroke(new BasicStroke(2.0f));
		g.drawLine(t.toPixelX(startX), t.toPixelY(startY), t.toPixelX(endX), t.toPixelY(endY));
	}
}
