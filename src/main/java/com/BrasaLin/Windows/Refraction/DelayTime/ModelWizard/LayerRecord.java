package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.MapLayerType;

import java.awt.BasicStroke;
import java.awt.Color;

/**
 * A refractor picked on a time-offset plot: the line from offset firstValue (at time endValue) to offset
 * startValue at the velocity stepValue (m/s, so the time grows by 1000 ms per velocity metres). Applied to a
 * delay-time model it gives the refracting record below the layer index (the record index + 1) the velocity
 * at every station, and the delay time half the line's intercept time at zero offset, scaled by the percentage
 * when asked. It draws its line in its colour.
 */
public class LayerRecord implements PaintListener
{
	/** A layer of the owner (any object; none for a layer on its own; not kept) */
	public LayerRecord(Object owner)
	{
	}

	/** Keeps the line and gives the model's record below the layer its velocity and delay times */
	public void apply(DelayTimeModel model, double first, double start, double end, double step, boolean scaled, double scale)
	{
		try
		{
			firstValue = first;
			startValue = start;
			endValue = end;
			stepValue = step;
			if (model == null || step <= 0.0 || index + 1 >= model.getSize())
				return;
			DelayRecord record = model.getElementAt(index + 1);
			double delay = 0.5 * (end - first * 1000.0 / step) * (scaled ? scale / 100.0 : 1.0);
			for (int i = 0; i < model.getShotCount(); i++)
			{
				record.getModel(ModelKind.Velocity).setShotDepth(i, step);
				record.getModel(ModelKind.DelayTime).setShotDepth(i, delay);
			}
			for (int i = 0; i < model.getReceiverCount(); i++)
			{
				record.getModel(ModelKind.Velocity).setReceiverDepth(i, step);
				record.getModel(ModelKind.DelayTime).setReceiverDepth(i, delay);
			}
			record.getModel(ModelKind.Velocity).setFlag(true);
			record.getModel(ModelKind.DelayTime).setFlag(true);
			model.refresh();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The time of the line at the offset */
	public double timeAt(double offset)
	{
		return endValue + (offset - firstValue) * 1000.0 / stepValue;
	}

	@Override
	public boolean isHidden(int layer)
	{
		return stepValue <= 0.0;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		MapLayerType t = context.layer;
		context.graphics.setColor(color);
		context.graphics.setStroke(new BasicStroke(2.0f));
		context.graphics.drawLine(t.toPixelX(firstValue), t.toPixelY(timeAt(firstValue)), t.toPixelX(startValue), t.toPixelY(timeAt(startValue)));
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		rangeX.expandRange(firstValue);
		rangeX.expandRange(startValue);
		rangeY.expandRange(timeAt(firstValue));
		rangeY.expandRange(timeAt(startValue));
	}

	/** The layer (0 on) */
	public int index;
	public Color color = Color.black;
	public double firstValue, startValue, endValue, stepValue;
}
