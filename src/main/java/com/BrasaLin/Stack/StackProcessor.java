package com.BrasaLin.Stack;

import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Ensemble.Tools_Ensemble;

/**
 * Lines the traces of an ensemble up with a stack (a TraceInterpolator): each trace is shifted by the lag,
 * within the largest shift, at which it best matches the stack's trace at the trace's midpoint. The match
 * is taken in the windows that prepare sets (else from the start time on), leaving out the zero padding at
 * both ends of the traces.
 */
public class StackProcessor
{
	protected int windowCount = 0;
	protected float windowSize, windowStep;
	protected double zeroPadding = 0.0;

	/** A processor with its defaults (no windows, no padding) */
	public static StackProcessor getInstance()
	{
		return new StackProcessor();
	}

	/** Sets count windows of size ms, step ms apart from the start time, as many as fit on the ensemble's longest trace */
	public void prepare(Ensemble ensemble, int count, float size, float step)
	{
		float length = 0.0f;
		for (int t = 0; t < ensemble.traceCount(); t++)
			length = Math.max(length, ensemble.trace(t).data().length() * ensemble.trace(t).data().getSampleInterval());
		windowCount = Math.max(1, Math.min(count, 1 + (int) ((length - size) / step)));
		windowSize = size;
		windowStep = step;
	}

	/** The time (ms) at each end of the traces left out of the match */
	public void setZeroPadding(double padding)
	{
		zeroPadding = padding;
	}

	/** Shifts each trace to where it best matches the stack (the largest positive match), by at most maxShift ms, matching from the start time (ms) on */
	public void apply(Ensemble ensemble, TraceInterpolator interpolator, float start, double maxShift)
	{
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		String group = EnsembleHeaderDictionary.traceGroup;
		int sx = dictionary.getEntryIndex(group, Tools_Ensemble.shotXName), sy = dictionary.getEntryIndex(group, Tools_Ensemble.shotYName);
		int rx = dictionary.getEntryIndex(group, Tools_Ensemble.receiverXName), ry = dictionary.getEntryIndex(group, Tools_Ensemble.receiverYName);
		for (int t = 0; t < ensemble.traceCount(); t++)
		{
			EnsembleTrace trace = ensemble.trace(t);
			if (!trace.hasData())
				continue;
			FloatArrayWrapper data = trace.data();
			EnsembleTraceHeader header = trace.header();
			float[] samples = data.cloneData();
			float first = data.getFirstSampleCoord_WithShifts(), interval = data.getSampleInterval();
			double[] weights = interpolator.weights(0.5 * (header.getDouble(sx) + header.getDouble(rx)), 0.5 * (header.getDouble(sy) + header.getDouble(ry)));
			int pad = (int) Math.round(zeroPadding / interval);
			double[] reference = new double[samples.length];
			for (int s = pad; s < samples.length - pad; s++)
				if (inWindow(first + s * interval, start))
					reference[s] = interpolator.sample(weights, first + s * interval);
			int maxLag = (int) Math.round(maxShift / interval), bestLag = 0;
			double best = 0.0;
			for (int lag = -maxLag; lag <= maxLag; lag++)
			{
				double sum = 0.0;
				for (int s = Math.max(0, pad - lag); s < Math.min(samples.length, samples.length - pad - lag); s++)
					sum += reference[s] * samples[s + lag];
				if (sum > best)
				{
					best = sum;
					bestLag = lag;
				}
			}
			data.addShiftToFirstSampleCoord(-bestLag * interval);
		}
	}

	protected boolean inWindow(double time, float start)
	{
		if (windowCount < 1)
			return time >= start;
		for (int k = 0; k < windowCount; k++)
			if (time >= start + k * windowStep && time <= start + k * windowStep + windowSize)
				return true;
		return false;
	}
}
