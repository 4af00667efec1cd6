package com.BrasaLin.Refraction.Tomography;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A vertical section of velocities, empty until filled (TomographyModel.fillSection): values[column][row] at distance column*spacing along the line and
 * elevation originZ+row*spacing, NaN where there is none. It paints its cells coloured from lower (blue) to
 * upper (red).
 */
public class TomographyGrid implements PaintListener
{
	public TomographyGrid(double spacing, double originZ)
	{
		this.spacing = spacing;
		this.originZ = originZ;
	}

	public void setLower(float value)
	{
		lower = value;
	}

	/** Sets the top of the colour scale, at least minimumSpan above its bottom */
	public void setUpper(float value, float minimumSpan)
	{
		upper = Math.max(value, lower + minimumSpan);
	}

	@Override
	public int getPriority(int layer)
	{
		return layer;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 0)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		for (int i = 0; i < values.length; i++)
			for (int k = 0; k < values[i].length; k++)
			{
				if (Float.isNaN(values[i][k]))
					continue;
				double f = Math.max(0.0, Math.min(1.0, (upper > lower) ? (values[i][k] - lower) / (upper - lower) : 0.5));
				g.setColor(Color.getHSBColor((float) (0.66 * (1.0 - f)), 0.8f, 1.0f));
				int x1 = t.toPixelX((i - 0.5) * spacing), x2 = t.toPixelX((i + 0.5) * spacing);
				int y1 = t.toPixelY(originZ + (k + 0.5) * spacing), y2 = t.toPixelY(originZ + (k - 0.5) * spacing);
				g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1) + 1, Math.abs(y2 - y1) + 1);
			}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		rangeX.expandRange(-0.5 * spacing);
		rangeX.expandRange((values.length - 0.5) * spacing);
		rangeY.expandRange(originZ - 0.5 * spacing);
		rangeY.expandRange(originZ + ((values.length > 0 ? values[0].length : 0) - 0.5) * spacing);
	}

	public float[][] values = new float[0][0];
	public final double spacing;
	public final double originZ;
	protected float lower, upper;
}
