package com.BrasaLin.Stack;

/**
 * The settings of a refraction stack view (see Windows/Stack/StackPanel): the traces with offsets in the
 * offset range enter the stack, sorted into offset bins of binSize when sortEnabled; the stacked traces
 * are sampled every step ms; sampleCount velocities from the velocity range are scanned for the one that
 * lines the arrivals up best; the view shows the offsets of the offset window.
 */
public class StackParameters
{
	public boolean sortEnabled = false;
	public double windowStart = 0.0, windowEnd = 30000.0;
	public double velocityMin = 1000.0, velocityMax = 7000.0;
	public int sampleCount = 50;
	public double offsetMin = 100.0, offsetMax = 2000.0;
	public double step = 8.0;
	public double binSize = 25.0;
	/** The semblance scan (Action/QC/QualityControlAction): its time window (ms) and the least semblance (%) of a pick; updatesEnabled false while being set */
	public boolean updatesEnabled = true;
	public double timeMin = 0.0, timeMax = 30000.0;
	public double threshold = 25.0;

	public void setTimeRange(double min, double max)
	{
		timeMin = min;
		timeMax = max;
	}

	public void setThreshold(double threshold)
	{
		this.threshold = threshold;
	}

	public void setOffsetWindow(double start, double end)
	{
		windowStart = start;
		windowEnd = end;
	}

	public void setVelocityRange(double min, double max)
	{
		velocityMin = min;
		velocityMax = max;
	}

	public void setSampleCount(int count)
	{
		sampleCount = count;
	}

	public void setOffsetRange(double min, double max)
	{
		offsetMin = min;
		offsetMax = max;
	}

	public void setStep(double step)
	{
		this.step = step;
	}

	public void setBinSize(double binSize)
	{
		this.binSize = binSize;
	}
}
