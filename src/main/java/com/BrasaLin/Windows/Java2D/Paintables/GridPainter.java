/*
 * Draws a background grid and, when highlighted, a frame around the plot area, and adds nothing to
 * the data bounds. In mode 0 it draws light-grey vertical and horizontal lines at multiples of a
 * step from HorizontalAxisRenderer.tickStep, across the world range that the plot area's edges map
 * to. In mode 1 it draws only the red frame, so the frame lands over everything drawn in mode 0.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.HorizontalAxisRenderer;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Grid lines at round values of the view, behind the data; a highlighted grid is framed.
 */
public class GridPainter implements PaintListener
{
	public boolean horizontalLines = true;
	public boolean verticalLines = true;
	public boolean highlighted = false;
	public Color color = new Color(220, 220, 220);

	public GridPainter()
	{
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		Rectangle area = context.plotArea;
		if (context.mode == 0)
		{
			g.setColor(color);
			g.setStroke(new BasicStroke(1.0f));
			if (verticalLines)
			{
				// The edges can map to a descending range, so the loop below starts from the
				// smaller end and stops at the larger one.
				double x0 = t.toWorldX(area.x), x1 = t.toWorldX(area.x + area.width);
				double step = HorizontalAxisRenderer.tickStep(Math.abs(x1 - x0), area.width / 80.0);
				// Lines sit at whole multiples of step. With x0 = 12.3, x1 = 47.8 and step 10,
				// first = ceil(1.23) * 10 = 20, and lines fall at 20, 30 and 40. Each x is first +
				// n * step rather than a running sum, so rounding error does not build up.
				for (double first = Math.ceil(Math.min(x0, x1) / step) * step, n = 0, x = first; x <= Math.max(x0, x1); x = first + ++n * step)
					g.drawLine(t.toPixelX(x), area.y, t.toPixelX(x), area.y + area.height);
			}
			if (horizontalLines)
			{
				double y0 = t.toWorldY(area.y), y1 = t.toWorldY(area.y + area.height);
				double step = HorizontalAxisRenderer.tickStep(Math.abs(y1 - y0), area.height / 50.0);
				for (double first = Math.ceil(Math.min(y0, y1) / step) * step, n = 0, y = first; y <= Math.max(y0, y1); y = first + ++n * step)
					g.drawLine(area.x, t.toPixelY(y), area.x + area.width, t.toPixelY(y));
			}
		}
		else if (highlighted)
		{
			g.setColor(Color.red);
			g.setStroke(new BasicStroke(3.0f));
			g.drawRect(area.x, area.y, area.width, area.height);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
	}

}
