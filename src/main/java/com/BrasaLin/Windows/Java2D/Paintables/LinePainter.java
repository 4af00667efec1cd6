/*
 * Draws two optional horizontal bands, each as a pair of dashed full-width lines at its start and
 * end y values: blue for the first, green for the second. They are drawn in mode 1 only, so they
 * sit over mode-0 drawing. expandBounds widens only the y range, so a fitted view always holds the
 * edges of each enabled band.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Two horizontal bands across the view, each drawn as dashed lines at its start and end values.
 */
public class LinePainter implements PaintListener
{
	public boolean firstEnabled = false;
	public double firstStart, firstEnd;
	public boolean secondEnabled = false;
	public double secondStart, secondEnd;

	public LinePainter()
	{
	}

	@Override
	public boolean isHidden(int layer)
	{
		// When neither band is enabled, the canvas skips both paint and expandBounds for this
		// painter.
		return !firstEnabled && !secondEnabled;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		// Dashes are 6 pixels on and 4 off, and this one stroke serves both bands.
		g.setStroke(new BasicStroke(1.5f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 6.0f, 4.0f }, 0.0f));
		if (firstEnabled)
			band(g, context.layer, context.plotArea, firstStart, firstEnd, Color.blue);
		if (secondEnabled)
			band(g, context.layer, context.plotArea, secondStart, secondEnd, new Color(0, 150, 0));
	}

	protected void band(Graphics2D g, MapLayerType t, Rectangle area, double start, double end, Color color)
	{
		g.setColor(color);
		g.drawLine(area.x, t.toPixelY(start), area.x + area.width, t.toPixelY(start));
		g.drawLine(area.x, t.toPixelY(end), area.x + area.width, t.toPixelY(end));
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		if (firstEnabled)
		{
			rangeY.expandRange(firstStart);
			rangeY.expandRange(firstEnd);
		}
		if (secondEnabled)
		{
			rangeY.expandRange(secondStart);
			rangeY.expandRange(secondEnd);
		}
	}

}
