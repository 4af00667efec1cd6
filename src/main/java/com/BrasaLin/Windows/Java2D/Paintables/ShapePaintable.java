package com.BrasaLin.Windows.Java2D.Paintables;

import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;

/**
 * The drawing style of a paintable made of shapes (the traces of a gather): the fill and the outline,
 * the width and height scales, and a fill pattern of every count-th shape instead of a solid fill.
 */
public abstract class ShapePaintable implements PaintListener
{
	public boolean enabled = true;
	/** Scale each shape to its own largest value, rather than all to the largest of all */
	public boolean autoScale = true;
	/** The largest sideways extent of a shape, in shape spacings */
	public float width = 1.2f;
	/** The gain applied before the width clips */
	public float height = 1.2f;
	public boolean fillEnabled = true;
	public Color fillColor = Color.black;
	public boolean outlineEnabled = true;
	public Color outlineColor = Color.black;
	public boolean dashed = false;
	/** Fill every shape; otherwise every count-th */
	public boolean solid = true;
	public int count = 5;

	/** Whether the shape with this index is filled */
	protected boolean isFilled(int index)
	{
		return fillEnabled && (solid || count < 2 || index % count == 0);
	}

	protected Stroke outlineStroke()
	{
		if (dashed)
			return new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, new float[] { 4.0f, 3.0f }, 0.0f);
		return new BasicStroke(1.0f);
	}

	@Override
	public boolean isHidden(int layer)
	{
		return !enabled;
	}

}
