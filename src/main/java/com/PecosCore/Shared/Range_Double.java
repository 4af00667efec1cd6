package com.PecosCore.Shared;

/**
 * A range of doubles that grows to take in each value it is given; empty until the first value.
 */
public class Range_Double
{
	protected double min = Double.POSITIVE_INFINITY;
	protected double max = Double.NEGATIVE_INFINITY;

	public Range_Double()
	{
	}

	public void expandRange(double value)
	{
		if (Double.isNaN(value))
			return;
		if (value < min)
			min = value;
		if (value > max)
			max = value;
	}

	public double rangeMin()
	{
		return min;
	}

	public double rangeMax()
	{
		return max;
	}

	/** The width of the range, 0 while it is empty */
	public double range()
	{
		return (max < min) ? 0.0 : max - min;
	}
}
