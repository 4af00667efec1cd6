package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A key pressed over the canvas: the key code and where the pointer was, in the world and in pixels.
 */
public class KeyEventHandler extends CanvasEventHandler
{
	public int keyCode;
	public double worldX, worldY;
	public int plotX, plotY;

	public KeyEventHandler()
	{
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		plotX = event.getX();
		plotY = event.getY();
	}

	@Override
	public void handleKey(PlotCanvas canvas, KeyEvent event)
	{
		keyCode = event.getKeyCode();
		worldX = canvas.getAxes().toWorldX(plotX);
		worldY = canvas.getAxes().toWorldY(plotY);
		broadcast(this, null);
	}
}
