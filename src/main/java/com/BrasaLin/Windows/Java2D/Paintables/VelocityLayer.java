package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A velocity profile of an uphole model along a line: the grid velocity (down) at count points from
 * (x1, y1) to (x2, y2) against the distance along the line (across), with its title.
 */
public class VelocityLayer implements PaintListener
{
	protected final String title;
	protected final double x1, y1, x2, y2;
	protected final int count;
	protected UpholeModel model;

	public VelocityLayer(String title, double x1, double y1, double x2, double y2, int count)
	{
		this.title = title;
		this.x1 = x1;
		this.y1 = y1;
		this.x2 = x2;
		this.y2 = y2;
		this.count = Math.max(2, count);
	}

	public void setModel(UpholeModel model)
	{
		this.model = model;
	}

	/** The distance along the line of point i */
	protected double distance(int i)
	{
		return Math.hypot(x2 - x1, y2 - y1) * i / (count - 1);
	}

	protected double velocity(int i)
	{
		double f = (double) i / (count - 1);
		return model.velocityAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1));
	}

	@Override
	public boolean isHidden(int layer)
	{
		return model == null || model.sectionLayer == null;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		g.setColor(Color.blue);
		for (int i = 1; i < count; i++)
		{
			double a = velocity(i - 1), b = velocity(i);
			if (!Double.isNaN(a) && !Double.isNaN(b))
				g.drawLine(context.layer.toPixelX(distance(i - 1)), context.layer.toPixelY(a), context.layer.toPixelX(distance(i)), context.layer.toPixelY(b));
		}
		if (title != null)
			g.drawString(title, context.plotArea.x + 5, context.plotArea.y + 15);
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		if (isHidden(layer))
			return;
		rangeX.expandRange(0.0);
		rangeX.expandRange(distance(count - 1));
		for (int i = 0; i < count; i++)
			if (!Double.isNaN(velocity(i)))
				rangeY.expandRange(velocity(i));
	}

}
