package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.MouseEvent;

/**
 * A click of one mouse button: where it was in the world (worldX, worldY) and in pixels (plotX, plotY).
 * A click with Ctrl held asks for the selection to be broadcast.
 */
public class ClickEventHandler extends CanvasEventHandler
{
	public double worldX, worldY;
	public int plotX, plotY;
	public boolean broadcastSelection = false;
	protected final int button;

	/** @param button the button, as MouseEvent.BUTTON1 */
	public ClickEventHandler(int button)
	{
		this.button = button;
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		if (event.getID() != MouseEvent.MOUSE_CLICKED || event.getButton() != button)
			return;
		worldX = worldX(canvas, event);
		worldY = worldY(canvas, event);
		plotX = event.getX();
		plotY = event.getY();
		broadcastSelection = event.isControlDown();
		broadcast(this, null);
	}
}
