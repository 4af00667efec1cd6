/*
 * Plots one trace's samples against another's as a connected blue line on a plot canvas, where it
 * is registered as a paintable on layer 0. setTraces copies both sample arrays and takes the time
 * axis (start and interval) from the first trace only; setRange limits which samples count. paint
 * and expandBounds use the same inRange test, so the fitted view covers exactly the drawn points,
 * and both setters refit and repaint.
 */
package com.BrasaLin.Windows.Shear;

import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PlotPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * The particle motion of two components: the samples of one trace against those of the other (a hodogram),
 * over the samples whose times lie in the range.
 */
public class TraceComparator extends JPanel implements PaintListener
{
	private static final long serialVersionUID = 1L;

	protected final PlotPanel plot = new PlotPanel(true);
	/**
	 * These arrays stay empty until setTraces is called, and isHidden keeps the layer hidden until
	 * then.
	 */
	protected float[] first = new float[0], second = new float[0];
	protected float start = 0.0f, interval = 1.0f;
	/**
	 * The infinite bounds put every sample in range until setRange is called.
	 */
	protected double minimum = Double.NEGATIVE_INFINITY, maximum = Double.POSITIVE_INFINITY;

	public TraceComparator()
	{
		super(new BorderLayout());
		try
		{
			plot.setToolbarVisible(false);
			plot.getCanvas().addPaintable(this, 0);
			add(plot, BorderLayout.CENTER);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void setTraces(EnsembleTrace a, EnsembleTrace b)
	{
		first = a.data().cloneData();
		second = b.data().cloneData();
		start = a.data().getFirstSampleCoord_WithShifts();
		interval = a.data().getSampleInterval();
		plot.getCanvas().fitView();
		plot.getCanvas().refresh();
	}

	/** The time range of the samples drawn */
	public void setRange(double min, double max)
	{
		minimum = min;
		maximum = max;
		plot.getCanvas().fitView();
		plot.getCanvas().refresh();
	}

	protected boolean inRange(int i)
	{
		// Example: with start 0 and interval 0.5, a range of 10 to 20 keeps samples 20 to 40, both
		// ends included.
		double time = start + i * interval;
		return time >= minimum && time <= maximum;
	}

	@Override
	public boolean isHidden(int layer)
	{
		return first.length == 0;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		g.setColor(Color.blue);
		// Traces of different lengths are paired only up to the shorter one.
		int n = Math.min(first.length, second.length);
		int lastX = 0, lastY = 0;
		boolean drawn = false;
		for (int i = 0; i < n; i++)
		{
			if (!inRange(i))
			{
				// An out-of-range sample breaks the line, so the next in-range sample starts a new
				// segment instead of joining across the gap.
				drawn = false;
				continue;
			}
			int x = context.layer.toPixelX(first[i]), y = context.layer.toPixelY(second[i]);
			if (drawn)
				g.drawLine(lastX, lastY, x, y);
			lastX = x;
			lastY = y;
			drawn = true;
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		// The same pairing and range as paint, so the view is fitted only to the points that are
		// drawn.
		for (int i = 0; i < Math.min(first.length, second.length); i++)
		{
			if (!inRange(i))
				continue;
			rangeX.expandRange(first[i]);
			rangeY.expandRange(second[i]);
		}
	}

}
