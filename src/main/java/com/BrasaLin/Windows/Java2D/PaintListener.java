package com.BrasaLin.Windows.Java2D;

import com.PecosCore.Shared.Range_Double;

import java.awt.Color;

/**
 * Something a PlotCanvas draws. The canvas asks each paintable on a layer (the number it was added with)
 * for its bounds, then paints it in two passes (PaintContext.mode 0 for fills, 1 for lines and symbols).
 */
public interface PaintListener
{
	/** True when the paintable draws nothing on this layer */
	default boolean isHidden(int layer)
	{
		return false;
	}

	/** The paint order within a layer: lower first */
	default int getPriority(int layer)
	{
		return 0;
	}

	/** Draws the paintable in the context's pass */
	void paint(PaintContext context, int layer);

	/** Widens the world bounds by the paintable's extent */
	void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer);

	/** Widens the range of the values the paintable colours by */
	default void expandValueRange(Range_Double range, int layer)
	{
	}

	/** Called once before the passes of each paint */
	default void beginPaint(PaintContext context)
	{
	}

	/** A value's colour within a range: blue (low) to red (high), mid-range when the range is empty */
	static Color valueColor(double value, Range_Double range, float saturation)
	{
		double f = (range.range() > 0) ? (value - range.rangeMin()) / range.range() : 0.5;
		return Color.getHSBColor((float) (0.66 * (1 - f)), saturation, 1f);
	}
}
