package com.BrasaLin.Windows.Stack;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Stack.StackParameters;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Ensemble.PaintableSettingsWidget;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JLabel;

/**
 * The stack view of the refraction stack panel: the refraction stack of the processed gather at the stack
 * point. The gather's traces with offsets in the offset range are sorted into offset bins (each bin's
 * traces averaged) when sorting is on, and sampled every step ms. Of the scanned velocities, the one whose
 * linear moveout lines the traces up best reduces the times shown. The grid marks the bins and every 100 ms.
 */
public class StackPanel extends PlotPanel implements GenericObjectListener.Listener
{
	private static final long serialVersionUID = 1L;

	protected final StackParameters parameters = new StackParameters();
	protected final EnsemblePaintable traces = new EnsemblePaintable();
	protected final Grid grid = new Grid();
	protected final JLabel statusLabel = new JLabel(" ");
	protected PaintableSettingsWidget settingsWidget;
	protected String key;
	protected Ensemble gather;
	protected Ensemble stack;
	protected double velocity;
	protected boolean traceVisible = true;
	protected boolean gridVisible = false;

	public StackPanel(RefractionStackPanel owner)
	{
		super(true);
		add(statusLabel, BorderLayout.SOUTH);
		traces.spacingHeader = Tools_Ensemble.offsetName;
	}

	/** The stack version the view belongs to */
	public void setKey(String key)
	{
		this.key = key;
	}

	/** The processed gather at the stack point (null for none) */
	public void setEnsemble(Ensemble ensemble)
	{
		gather = ensemble;
	}

	public StackParameters getParameters()
	{
		return parameters;
	}

	/** Shows the traces with offsets from start to end */
	public void setOffsetWindow(double start, double end)
	{
		traces.setOffsets(start, end);
	}

	/** The widget whose trace style the view takes, and follows */
	public void setSettingsWidget(PaintableSettingsWidget widget)
	{
		settingsWidget = widget;
		if (widget != null)
			widget.getChangeBroadcaster().addListener(this);
	}

	public void setTraceVisible(boolean visible)
	{
		traceVisible = visible;
		redraw();
	}

	public void setGridVisible(boolean visible)
	{
		gridVisible = visible;
		redraw();
	}

	@Override
	public void handleGenericObjectListener(Object sender, Object message)
	{
		redraw();
	}

	/** Stacks the gather with the parameters and draws it */
	public void redraw()
	{
		try
		{
			stack = (gather == null) ? null : stack(gather);
			velocity = (stack == null) ? 0.0 : scanVelocity(stack);
			if (settingsWidget != null)
				settingsWidget.applyTo(traces);
			traces.enabled = traceVisible && (settingsWidget == null || traces.enabled);
			traces.setEnsemble(stack);
			traces.reductionVelocity = velocity;
			getCanvas().beginUpdate();
			getCanvas().clear();
			getCanvas().addPaintable(traces, 0);
			if (gridVisible)
				getCanvas().addPaintable(grid, 1);
			getCanvas().fitView();
			getCanvas().endUpdate();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public void updateLabels()
	{
		setTitle(key);
		setXLabel("Offset");
		setYLabel((velocity > 0.0) ? String.format("Time - offset / %.0f (ms)", velocity) : "Time (ms)");
	}

	public void updateStatus()
	{
		int count = (gather == null) ? 0 : gather.traceCount();
		int bins = (stack == null) ? 0 : stack.traceCount();
		statusLabel.setText(String.format("%d traces, %d stacked, velocity %.0f", count, bins, velocity));
	}

	/** The stack of the gather (see the class comment); its traces share one time axis */
	protected Ensemble stack(Ensemble gather)
	{
		String group = EnsembleHeaderDictionary.traceGroup;
		int offsetIn = Tools_Ensemble.offsetIndex(gather);
		TreeMap<Long, ArrayList<EnsembleTrace>> bins = new TreeMap<Long, ArrayList<EnsembleTrace>>();
		TreeMap<Long, Double> offsets = new TreeMap<Long, Double>();
		double start = Double.MAX_VALUE, end = -Double.MAX_VALUE;
		for (int t = 0; t < gather.traceCount(); t++)
		{
			EnsembleTrace trace = gather.trace(t);
			double offset = Math.abs(trace.header().getDouble(offsetIn));
			if (!trace.traceOkay() || offset < parameters.offsetMin - 1e-6 || offset > parameters.offsetMax + 1e-6)
				continue;
			long bin = parameters.sortEnabled ? (long) Math.floor(offset / parameters.binSize + 1e-9) : t;
			bins.computeIfAbsent(bin, b -> new ArrayList<EnsembleTrace>()).add(trace);
			offsets.put(bin, parameters.sortEnabled ? (bin + 0.5) * parameters.binSize : offset);
			FloatArrayWrapper data = trace.data();
			start = Math.min(start, data.getFirstSampleCoord_WithShifts());
			end = Math.max(end, data.getFirstSampleCoord_WithShifts() + (data.length() - 1) * data.getSampleInterval());
		}
		Ensemble result = new Ensemble();
		int offsetOut = result.dictionary().addEntry(group, Tools_Ensemble.offsetName, DataType.Double);
		int count = bins.isEmpty() ? 0 : 1 + (int) ((end - start) / parameters.step);
		for (Map.Entry<Long, ArrayList<EnsembleTrace>> bin : bins.entrySet())
		{
			float[] samples = new float[count];
			for (EnsembleTrace trace : bin.getValue())
			{
				FloatArrayWrapper data = trace.data();
				float[] input = data.cloneData();
				for (int s = 0; s < count; s++)
					samples[s] += value(input, data.getFirstSampleCoord_WithShifts(), data.getSampleInterval(), start + s * parameters.step) / bin.getValue().size();
			}
			EnsembleTrace trace = result.addTrace();
			trace.header().putDouble(offsetOut, offsets.get(bin.getKey()));
			trace.data().insertArray(samples, count);
			trace.data().setFirstSampleCoord((float) start);
			trace.data().setSampleInterval((float) parameters.step);
		}
		return result;
	}

	/** The velocity of the scan whose linear moveout t + 1000 |offset| / v sums the traces to the largest power */
	protected double scanVelocity(Ensemble stack)
	{
		double best = 0.0, bestPower = 0.0;
		int offset = stack.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName);
		if (stack.traceCount() < 1)
			return best;
		FloatArrayWrapper axis = stack.trace(0).data();
		float[][] samples = new float[stack.traceCount()][];
		for (int t = 0; t < samples.length; t++)
			samples[t] = stack.trace(t).data().cloneData();
		for (int k = 0; k < parameters.sampleCount; k++)
		{
			double v = parameters.velocityMin + k * (parameters.velocityMax - parameters.velocityMin) / Math.max(1, parameters.sampleCount - 1);
			double power = 0.0;
			for (int s = 0; s < axis.length(); s++)
			{
				double sum = 0.0, time = axis.getFirstSampleCoord_WithShifts() + s * axis.getSampleInterval();
				for (int t = 0; t < samples.length; t++)
					sum += value(samples[t], axis.getFirstSampleCoord_WithShifts(), axis.getSampleInterval(), time + 1000.0 * Math.abs(stack.trace(t).header().getDouble(offset)) / v);
				power += sum * sum;
			}
			if (power > bestPower)
			{
				bestPower = power;
				best = v;
			}
		}
		return best;
	}

	/** The sample at the time, linearly interpolated (0 off the trace) */
	protected static double value(float[] samples, double first, double interval, double time)
	{
		return Tools_Ensemble.sample(samples, (time - first) / interval);
	}

	/** Lines at the offset bins (at the ends of the offset range without bins) and every 100 ms (while those lie a pixel apart) */
	protected class Grid implements PaintListener
	{
		@Override
		public boolean isHidden(int layer)
		{
			return stack == null;
		}

		@Override
		public void paint(PaintContext context, int layer)
		{
			if (context.mode != 1)
				return;
			MapLayerType axes = context.layer;
			context.graphics.setColor(Color.lightGray);
			double step = parameters.sortEnabled ? parameters.binSize : parameters.offsetMax - parameters.offsetMin;
			for (double x = parameters.sortEnabled ? Math.ceil(parameters.offsetMin / step - 1e-9) * step : parameters.offsetMin; x <= parameters.offsetMax + 1e-6 && step > 0; x += step)
				context.graphics.drawLine(axes.toPixelX(x), context.plotArea.y, axes.toPixelX(x), context.plotArea.y + context.plotArea.height);
			double bottom = Math.max(axes.getVerticalStart(), axes.getVerticalEnd());
			for (double y = Math.ceil(Math.min(axes.getVerticalStart(), axes.getVerticalEnd()) / 100.0) * 100.0; y <= bottom && 100.0 * Math.abs(axes.getScaleY()) >= 1.0; y += 100.0)
				context.graphics.drawLine(context.plotArea.x, axes.toPixelY(y), context.plotArea.x + context.plotArea.width, axes.toPixelY(y));
		}

		@Override
		public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
		{
		}
	}
}
