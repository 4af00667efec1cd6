package com.BrasaLin.Math.Filter;

/**
 * A weighted running average: the weights run straight from the start value at the centre of the
 * filter to the end value at its ends, and are scaled to add up to one.
 */
public class AverageFilter implements SmoothingFilter.Design
{
	protected double startValue = 60.0;
	protected double endValue = 2.0;

	public AverageFilter()
	{
	}

	/** Sets the weight at the centre */
	public void setStartValue(float value)
	{
		startValue = value;
	}

	/** Sets the weight at the ends */
	public void setEndValue(float value)
	{
		endValue = value;
	}

	@Override
	public float[] coefficients(int length, float sampleInterval)
	{
		int half = length / 2;
		double[] weights = new double[2 * half + 1];
		double sum = 0.0;
		for (int k = -half; k <= half; k++)
		{
			weights[half + k] = (half == 0) ? 1.0 : startValue + (endValue - startValue) * Math.abs(k) / half;
			sum += weights[half + k];
		}
		float[] coefficients = new float[weights.length];
		for (int i = 0; i < weights.length; i++)
			coefficients[i] = (float) ((sum != 0.0) ? weights[i] / sum : 1.0 / weights.length);
		return coefficients;
	}
}
