/*
 * Draws a columns-by-rows grid of float values as filled cells in mode 0. The colours come from
 * PaintListener.valueColor over the range of all stored values, rescanned on every paint. Cell (i,
 * j) spans x from i - 0.5 to i + 0.5, and y half a step either side of start + j * step.
 * expandBounds reports exactly the outer edges of that block.
 */
package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Graphics2D;

/**
 * A grid of values drawn as coloured cells: column i at x = i, row j at y = start + j * step,
 * from blue (low) to red (high).
 */
public class SemblancePaintable implements PaintListener
{
	protected final float[][] values;
	protected double start = 0.0, step = 1.0;

	public SemblancePaintable(int columns, int rows)
	{
		// Negative sizes give an empty grid, which isHidden reports as hidden. Every column has
		// the same row count, which expandBounds relies on when it reads values[0].
		values = new float[Math.max(0, columns)][Math.max(0, rows)];
	}

	public void setValue(int column, int row, float value)
	{
		// An index outside the sizes given to the constructor throws
		// ArrayIndexOutOfBoundsException.
		values[column][row] = value;
	}

	/** The y of the first row and the y step between rows */
	public void setScale(double start, double step)
	{
		this.start = start;
		this.step = step;
	}

	@Override
	public boolean isHidden(int layer)
	{
		return values.length == 0;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 0)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		Range_Double range = new Range_Double();
		expandValueRange(range, layer);
		for (int i = 0; i < values.length; i++)
		{
			int x1 = t.toPixelX(i - 0.5), x2 = t.toPixelX(i + 0.5);
			for (int j = 0; j < values[i].length; j++)
			{
				// With start 100 and step 20, row 2 spans y 130 to 150.
				int y1 = t.toPixelY(start + (j - 0.5) * step), y2 = t.toPixelY(start + (j + 0.5) * step);
				g.setColor(PaintListener.valueColor(values[i][j], range, 0.9f));
				// The minimum and absolute difference allow for a transform that flips direction,
				// and a width or height of at least 1 keeps cells narrower than a pixel visible.
				g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.max(1, Math.abs(x2 - x1)), Math.max(1, Math.abs(y2 - y1)));
			}
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		if (values.length == 0)
			return;
		rangeX.expandRange(-0.5);
		rangeX.expandRange(values.length - 0.5);
		rangeY.expandRange(start - 0.5 * step);
		rangeY.expandRange(start + (values[0].length - 0.5) * step);
	}

	@Override
	public void expandValueRange(Range_Double range, int layer)
	{
		for (float[] column : values)
			for (float value : column)
				range.expandRange(value);
	}

}
