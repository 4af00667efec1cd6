package com.BrasaLin.Refraction.GLI;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;

/**
 * The GLI model being set up: the place picked on the basemap (drawn there as a cross), its weathering value,
 * the depth the section shows, and the model of that place (none before a place is picked).
 */
public class ModelState implements PaintListener
{
	protected double x, y, value, depth;
	protected InversionModel model;

	/** Moves to the place: a new model there over the weathering value */
	public void setLocation(double x, double y, double value, double depth)
	{
		this.x = x;
		this.y = y;
		this.value = value;
		this.depth = depth;
		model = new InversionModel();
		if (value > 0)
			model.weatheringVelocity = value;
	}

	public InversionModel getModel()
	{
		return model;
	}

	public double[] getLocation()
	{
		return new double[] { x, y, value, depth };
	}

	/** Takes the model's changes: its colour shows whether it holds a valid model */
	public void refresh()
	{
		if (model != null)
			model.color = model.isValid() ? Color.BLUE : Color.RED;
	}

	/** Drops the model */
	public void reset()
	{
		model = null;
	}

	@Override
	public boolean isHidden(int layer)
	{
		return model == null;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1 || model == null)
			return;
		int px = context.layer.toPixelX(x), py = context.layer.toPixelY(y);
		context.graphics.setColor(Color.RED);
		context.graphics.drawLine(px - 6, py, px + 6, py);
		context.graphics.drawLine(px, py - 6, px, py + 6);
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
	}

}
