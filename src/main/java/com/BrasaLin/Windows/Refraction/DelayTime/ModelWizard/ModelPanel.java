package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeConstants;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * A plot of a delay-time model. The time plot shows the first-break picks of the project's active ensemble
 * against the absolute offset, the travel-time line of each refracting record (twice its mean delay time plus
 * the offset over its mean velocity) and the picked layers (setLayers). The velocity plot shows each record's
 * velocities along the receivers.
 */
public class ModelPanel extends JPanel implements PaintListener
{
	public ModelPanel(boolean times, boolean velocities)
	{
		this.times = times;
		this.velocities = velocities;
		try
		{
			setLayout(new BorderLayout());
			add(plot, BorderLayout.CENTER);
			plot.setXLabel(times ? "Offset" : "Receiver");
			plot.setYLabel(times ? "Time (ms)" : "Velocity");
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Shows the model */
	public void setModel(DelayTimeModel model)
	{
		this.model = model;
		refresh();
	}

	/** Shows the picked layers too (time plot) */
	public void setLayers(ArrayList<LayerRecord> layers)
	{
		this.layers = new ArrayList<LayerRecord>(layers);
		refresh();
	}

	/** Draws the model and the layers anew */
	public void refresh()
	{
		plot.getCanvas().getPaintables().removeIf(entry -> entry.paintable == this || entry.paintable instanceof LayerRecord);
		plot.getCanvas().addPaintable(this, DelayTimeConstants.paintOrder.data);
		for (LayerRecord layer : layers)
			plot.getCanvas().addPaintable(layer, DelayTimeConstants.paintOrder.data + 1);
		plot.getCanvas().refresh();
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		MapLayerType t = context.layer;
		context.graphics.setStroke(new BasicStroke(1.0f));
		double[][] picks = picks();
		double max = maxOffset(picks);
		context.graphics.setColor(Color.gray);
		for (int i = 0; i < picks[0].length; i++)
		{
			if (picks[1][i] > 0.0)
				context.graphics.fillRect(t.toPixelX(picks[0][i]) - 1, t.toPixelY(picks[1][i]) - 1, 3, 3);
		}
		context.graphics.setColor(Color.blue);
		for (double[] line : lines(true))
			context.graphics.drawLine(t.toPixelX(0.0), t.toPixelY(line[0]), t.toPixelX(max), t.toPixelY(line[0] + max * line[1]));
		context.graphics.setColor(Color.black);
		for (double[] line : lines(false))
		{
			for (int i = 1; i < line.length; i++)
				context.graphics.drawLine(t.toPixelX(i - 1), t.toPixelY(line[i - 1]), t.toPixelX(i), t.toPixelY(line[i]));
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		double[][] picks = picks();
		double max = maxOffset(picks);
		for (int i = 0; i < picks[0].length; i++)
		{
			if (!(picks[1][i] > 0.0))
				continue;
			rangeX.expandRange(picks[0][i]);
			rangeY.expandRange(picks[1][i]);
		}
		for (double[] line : lines(true))
		{
			rangeX.expandRange(0.0);
			rangeX.expandRange(max);
			rangeY.expandRange(line[0]);
			rangeY.expandRange(line[0] + max * line[1]);
		}
		for (double[] line : lines(false))
		{
			for (int i = 0; i < line.length; i++)
			{
				rangeX.expandRange(i);
				rangeY.expandRange(line[i]);
			}
		}
	}

	/** The absolute offsets [0] and picks [1] of the active ensemble (time plot) */
	protected double[][] picks()
	{
		Ensemble ensemble = RefractionContext.getInstance().getActiveEnsemble();
		return (!times || ensemble == null) ? new double[2][0] : DelayTimeAutoPicker.readPicks(ensemble, 0.0);
	}

	protected static double maxOffset(double[][] picks)
	{
		double max = 1000.0;
		for (double offset : picks[0])
			max = Math.max(max, offset);
		return max;
	}

	/**
	 * With travelTimes the time plot's lines {intercept (ms), slope (ms per offset)} of the refracting records
	 * with valid velocities (from their means); otherwise the velocity plot's velocities along the receivers
	 */
	protected ArrayList<double[]> lines(boolean travelTimes)
	{
		ArrayList<double[]> lines = new ArrayList<double[]>();
		for (int k = 0; model != null && (travelTimes ? times : velocities) && k < model.getSize(); k++)
		{
			try
			{
				DelayRecord record = model.getElementAt(k);
				DelayModel2 velocity = record.getModel(ModelKind.Velocity);
				int count = model.getReceiverCount();
				if (!record.hasVelocity() || !velocity.getFlag() || count < 1 || (travelTimes && record.getType() != ModelType.Refracting))
					continue;
				double[] values = new double[count];
				double sumVelocity = 0.0, sumDelay = 0.0;
				for (int i = 0; i < count; i++)
				{
					values[i] = velocity.getReceiverDepth(i);
					sumVelocity += values[i];
					sumDelay += record.getModel(ModelKind.DelayTime).getReceiverDepth(i);
				}
				if (!travelTimes)
					lines.add(values);
				else if (sumVelocity > 0.0)
					lines.add(new double[] { 2.0 * sumDelay / count, 1000.0 * count / sumVelocity });
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		return lines;
	}

	/** The plot; handlers added to its canvas act on it */
	public final PlotPanel plot = new PlotPanel(true);

	protected final boolean times;
	protected final boolean velocities;
	protected DelayTimeModel model;
	protected ArrayList<LayerRecord> layers = new ArrayList<LayerRecord>();
}
