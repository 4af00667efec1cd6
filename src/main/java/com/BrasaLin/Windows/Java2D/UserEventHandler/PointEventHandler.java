package com.BrasaLin.Windows.Java2D.UserEventHandler;

import com.PecosCore.Ensemble.Ensemble;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.event.MouseEvent;

/**
 * Picks or moves the common point of a gather: a left click picks (picked), a left drag moves (moved);
 * either way (pickX, pickY) is where the button came up. Active only while it has a gather with traces.
 */
public class PointEventHandler extends CanvasEventHandler
{
	public boolean active = false;
	public boolean picked = false;
	public boolean moved = false;
	public double pickX, pickY;
	protected Ensemble ensemble;
	/** The header group of the gather's common point (shot or receiver) */
	protected String group;
	protected int pressX, pressY;

	public PointEventHandler()
	{
	}

	/** Sets the gather whose common point (in the header group) the handler picks, and activates it when it has traces */
	public void setEnsemble(Ensemble ensemble, String group)
	{
		this.ensemble = ensemble;
		this.group = group;
		active = ensemble != null && ensemble.traceCount() > 0;
	}

	@Override
	public void handleMouse(PlotCanvas canvas, MouseEvent event)
	{
		if (!active || event.getButton() != MouseEvent.BUTTON1)
			return;
		if (event.getID() == MouseEvent.MOUSE_PRESSED)
		{
			pressX = event.getX();
			pressY = event.getY();
		}
		else if (event.getID() == MouseEvent.MOUSE_RELEASED)
		{
			moved = Math.abs(event.getX() - pressX) + Math.abs(event.getY() - pressY) > 3;
			picked = !moved;
			pickX = worldX(canvas, event);
			pickY = worldY(canvas, event);
			broadcast(this, null);
		}
	}
}
