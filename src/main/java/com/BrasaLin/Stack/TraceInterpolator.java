package com.BrasaLin.Stack;

import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Tools.Tools_FileSystem;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;
import com.BrasaLin.Windows.Java2D.Paintables.PointPaintable;

import java.awt.Color;
import java.awt.geom.Point2D;

/**
 * One stack (a version of the InterpolatorRegistry): stacked traces at points of the map, read from an
 * ensemble file (EnsembleIo) in which each trace stands at the midpoint of its shot and receiver positions.
 * It gives the trace at any position by inverse-distance weighting of the stacked traces. As a map layer
 * it draws its points and its stack point (location), the position picked on the map.
 */
public class TraceInterpolator implements PaintListener
{
	/** The stack point, or null before one is picked */
	public Point2D.Double location;

	protected String filePath;
	protected double[] pointX = new double[0], pointY = new double[0];
	protected float[][] traces = new float[0][];
	protected float[] firstTime = new float[0], interval = new float[0];
	protected float setupStart = 0.0f, setupInterval = 4.0f;
	protected int setupCount = 0;
	/** The view of the last paint, which turns a picked pixel into a position */
	protected MapLayerType axes;

	public TraceInterpolator(String filePath)
	{
		this.filePath = filePath;
		load();
	}

	/** The file the stacked traces are read from (on the next load) */
	public void setFilePath(String path)
	{
		filePath = path;
	}

	/** Reads the stacked traces of the file (none when it is missing or unreadable) */
	public void load()
	{
		try
		{
			Ensemble ensemble = (filePath != null && Tools_FileSystem.exists_file(filePath)) ? new EnsembleIo().read(filePath) : new Ensemble();
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			String group = EnsembleHeaderDictionary.traceGroup;
			int sx = dictionary.getEntryIndex(group, Tools_Ensemble.shotXName), sy = dictionary.getEntryIndex(group, Tools_Ensemble.shotYName);
			int rx = dictionary.getEntryIndex(group, Tools_Ensemble.receiverXName), ry = dictionary.getEntryIndex(group, Tools_Ensemble.receiverYName);
			int n = ensemble.traceCount();
			pointX = new double[n];
			pointY = new double[n];
			traces = new float[n][];
			firstTime = new float[n];
			interval = new float[n];
			for (int i = 0; i < n; i++)
			{
				EnsembleTrace trace = ensemble.trace(i);
				pointX[i] = 0.5 * (trace.header().getDouble(sx) + trace.header().getDouble(rx));
				pointY[i] = 0.5 * (trace.header().getDouble(sy) + trace.header().getDouble(ry));
				traces[i] = trace.data().cloneData();
				firstTime[i] = trace.data().getFirstSampleCoord_WithShifts();
				interval[i] = trace.data().getSampleInterval();
			}
		}
		catch (Exception e)
		{
			pointX = pointY = new double[0];
			traces = new float[0][];
			ExceptionMonitor.add(e);
		}
	}

	/** The count of stacked traces */
	public int getCount()
	{
		return traces.length;
	}

	/** The time axis of interpolate(x, y): count samples, interval ms apart from start */
	public void setup(float start, float interval, int count)
	{
		setupStart = start;
		setupInterval = interval;
		setupCount = count;
	}

	/** The trace at the position on the axis of setup */
	public float[] interpolate(double x, double y)
	{
		double[] weights = weights(x, y);
		float[] result = new float[setupCount];
		for (int i = 0; i < setupCount; i++)
			result[i] = (float) sample(weights, setupStart + i * setupInterval);
		return result;
	}

	/** The distance the velocity (m/s) covers in the time (ms) of the strongest sample of the trace at the position */
	public double interpolate(double x, double y, double velocity)
	{
		double[] weights = weights(x, y);
		double peak = -1.0, peakTime = 0.0;
		for (int s = 0; traces.length > 0 && s < traces[0].length; s++)
		{
			double time = firstTime[0] + s * interval[0], value = Math.abs(sample(weights, time));
			if (value > peak)
			{
				peak = value;
				peakTime = time;
			}
		}
		return velocity * peakTime / 1000.0;
	}

	/** The value of the trace at the position at the time (ms) */
	public double sample(double x, double y, double time)
	{
		return sample(weights(x, y), time);
	}

	/** The inverse-distance-squared weights of the stacked traces for a position, summing to 1 */
	protected double[] weights(double x, double y)
	{
		double[] weights = new double[traces.length];
		double sum = 0.0;
		for (int i = 0; i < traces.length; i++)
		{
			double dx = pointX[i] - x, dy = pointY[i] - y;
			weights[i] = 1.0 / (dx * dx + dy * dy + 1.0e-6);
			sum += weights[i];
		}
		for (int i = 0; i < traces.length; i++)
			weights[i] /= sum;
		return weights;
	}

	protected double sample(double[] weights, double time)
	{
		double value = 0.0;
		for (int i = 0; i < traces.length; i++)
			value += weights[i] * Tools_Ensemble.sample(traces[i], (time - firstTime[i]) / interval[i]);
		return value;
	}

	/** Moves the stack point to the position */
	public void setPosition(double x, double y)
	{
		location = new Point2D.Double(x, y);
	}

	/** Moves the stack point to the position drawn at the pixel; true when it moved */
	public boolean selectAt(int pixelX, int pixelY)
	{
		if (axes == null)
			return false;
		Point2D.Double picked = new Point2D.Double(axes.toWorldX(pixelX), axes.toWorldY(pixelY));
		boolean moved = !picked.equals(location);
		location = picked;
		return moved;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		axes = context.layer;
		if (context.mode != 1)
			return;
		for (int i = 0; i < pointX.length; i++)
			PointPaintable.drawSymbol(context.graphics, Java2D_PointSymbol.FilledSquare, axes.toPixelX(pointX[i]), axes.toPixelY(pointY[i]), 5, Color.darkGray, Color.darkGray, true);
		if (location != null)
			PointPaintable.drawSymbol(context.graphics, Java2D_PointSymbol.X, axes.toPixelX(location.x), axes.toPixelY(location.y), 13, Color.red, null, true);
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		for (int i = 0; i < pointX.length; i++)
		{
			rangeX.expandRange(pointX[i]);
			rangeY.expandRange(pointY[i]);
		}
		if (location != null)
		{
			rangeX.expandRange(location.x);
			rangeY.expandRange(location.y);
		}
	}

}
