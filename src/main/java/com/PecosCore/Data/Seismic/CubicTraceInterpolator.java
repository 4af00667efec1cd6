package com.PecosCore.Data.Seismic;

/**
 * Values of a trace between its samples, by cubic convolution (Catmull-Rom) through the four nearest
 * samples. The interpolator keeps its own copy of the samples, so callers may reuse their array.
 */
public class CubicTraceInterpolator
{
	protected float[] values = new float[0];
	protected int count = 0;
	protected float firstCoord = 0.0f;
	protected float interval = 1.0f;

	public CubicTraceInterpolator()
	{
	}

	/** Takes a copy of the samples, with the coordinate of the first and the interval between them */
	public void prepareInput(float[] samples, float firstCoord, float interval)
	{
		if (values.length != samples.length)
			values = new float[samples.length];
		System.arraycopy(samples, 0, values, 0, samples.length);
		count = samples.length;
		this.firstCoord = firstCoord;
		this.interval = interval;
	}

	/** There are at least two samples a positive interval apart */
	public boolean inputValid()
	{
		return count >= 2 && interval > 0.0f;
	}

	/** The value at the coordinate; zero outside the samples */
	public float interpolate(float coord)
	{
		if (!inputValid())
			return 0.0f;
		double x = (coord - firstCoord) / interval;
		if (x < -1.0e-4 || x > count - 1 + 1.0e-4)
			return 0.0f;
		int i = Math.max(0, Math.min(count - 2, (int) Math.floor(x)));
		double f = Math.max(0.0, Math.min(1.0, x - i));
		double p0 = values[Math.max(0, i - 1)];
		double p1 = values[i];
		double p2 = values[i + 1];
		double p3 = values[Math.min(count - 1, i + 2)];
		return (float) (p1 + 0.5 * f * (p2 - p0 + f * (2.0 * p0 - 5.0 * p1 + 4.0 * p2 - p3 + f * (3.0 * (p1 - p2) + p3 - p0))));
	}

	/** Fills the array with the values from the coordinate first on, interval apart */
	public void interpolate(float[] target, float first, float interval)
	{
		for (int i = 0; i < target.length; i++)
			target[i] = interpolate(first + i * interval);
	}
}
