/*
 * Marks a gather on the map in mode 1. Each trace is a dot at its x and y header values: red when
 * selected, otherwise green, and numbered from 1 when labels are visible. The common shot or
 * receiver position is a red square, and the pointer is a red cross. Nothing is added to the data
 * bounds, so the view is fitted to the other paintables only.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Windows.Refraction.Picking.PickPlaneEnum;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The traces of the gather being picked, on the map at their xColumn and yColumn headers, the gather's
 * common shot or receiver (by the pick plane) as a square, and the pointer (pointerX, pointerY; -9999 for none) as a cross.
 */
public class PickPaintable implements PaintListener
{
	public Ensemble ensemble;
	public String xColumn, yColumn;
	public PickPlaneEnum pickPlane = PickPlaneEnum.Shot;
	public boolean drawEnabled = true;
	public boolean overlayEnabled = true;
	public boolean labelsVisible = false;
	public double pointerX = -9999, pointerY = -9999;

	public PickPaintable()
	{
	}

	@Override
	public int getPriority(int layer)
	{
		// The canvas sorts by layer and then by ascending priority, so this draws after any
		// same-layer paintable whose priority is lower.
		return 1;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		if (drawEnabled && ensemble != null)
		{
			int hx = ensemble.dictionary().getEntryIndex(xColumn), hy = ensemble.dictionary().getEntryIndex(yColumn);
			// A column that is not found gives a negative index; that skips only the trace dots,
			// not the shot or receiver square.
			if (hx >= 0 && hy >= 0)
			{
				for (int i = 0; i < ensemble.traceCount(); i++)
				{
					int x = t.toPixelX(ensemble.trace(i).header().getDouble(hx)), y = t.toPixelY(ensemble.trace(i).header().getDouble(hy));
					g.setColor(ensemble.trace(i).paintInfo.selected ? Color.red : new Color(0, 120, 0));
					// A 7-pixel dot starting 3 pixels up and left is centred on the trace's pixel.
					g.fillOval(x - 3, y - 3, 7, 7);
					if (labelsVisible)
						g.drawString(Integer.toString(i + 1), x + 4, y - 4);
				}
			}
			if ((pickPlane == PickPlaneEnum.Shot || pickPlane == PickPlaneEnum.Receiver) && ensemble.traceCount() > 0)
			{
				boolean shot = pickPlane == PickPlaneEnum.Shot;
				EnsembleHeaderDictionary d = ensemble.dictionary();
				// The common point is read from trace 0 alone, so the square shows the first
				// trace's shot or receiver coordinates. Other pick planes draw no square.
				int cx = d.getEntryIndex(EnsembleHeaderDictionary.traceGroup, shot ? Tools_Ensemble.shotXName : Tools_Ensemble.receiverXName);
				int cy = d.getEntryIndex(EnsembleHeaderDictionary.traceGroup, shot ? Tools_Ensemble.shotYName : Tools_Ensemble.receiverYName);
				if (cx >= 0 && cy >= 0)
				{
					int x = t.toPixelX(ensemble.trace(0).header().getDouble(cx)), y = t.toPixelY(ensemble.trace(0).header().getDouble(cy));
					g.setColor(Color.red);
					g.fillRect(x - 5, y - 5, 11, 11);
				}
			}
		}
		// The test is strict, so the default -9999 on either axis means no pointer.
		if (overlayEnabled && pointerX > -9999 && pointerY > -9999)
		{
			int x = t.toPixelX(pointerX), y = t.toPixelY(pointerY);
			g.setColor(Color.red);
			g.setStroke(new BasicStroke(1.5f));
			g.drawLine(x - 8, y, x + 8, y);
			g.drawLine(x, y - 8, x, y + 8);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
	}

}
