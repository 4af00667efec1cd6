package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.PecosCore.Shared.GenericObjectListener;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * A mouse or key tool on a PlotCanvas. The canvas hands it its events; the handler keeps what happened
 * in its public fields and broadcasts itself to its listeners.
 */
public abstract class CanvasEventHandler extends GenericObjectListener
{
	/** A mouse event on the canvas (pressed, released, clicked, moved or dragged) */
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
	}

	/** A key pressed while the canvas has the focus */
	public void handleKey(PlotCanvas canvas, KeyEvent event)
	{
	}

	/** Draws what the handler shows while it works, over the paintables */
	public void paintOverlay(PlotCanvas canvas, Graphics2D graphics)
	{
	}

	protected double worldX(PlotCanvas canvas, MouseEvent event)
	{
		return canvas.getAxes().toWorldX(event.getX());
	}

	protected double worldY(PlotCanvas canvas, MouseEvent event)
	{
		return canvas.getAxes().toWorldY(event.getY());
	}
}
