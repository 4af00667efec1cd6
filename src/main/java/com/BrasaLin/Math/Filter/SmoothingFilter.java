package com.BrasaLin.Math.Filter;

import java.util.function.DoubleUnaryOperator;

/**
 * A zero-phase FIR filter. Its design gives the coefficients for the filter length and the sample
 * interval of the traces; apply convolves a trace with them (samples beyond the trace count as zero).
 * The coefficients are made again after setDesign, setLength or a new sample interval.
 */
public class SmoothingFilter
{
	/** A filter design: the coefficients of a filter of an odd length for a sample interval (ms) */
	public interface Design
	{
		float[] coefficients(int length, float sampleInterval);
	}

	protected Design design = null;
	protected int length = 21;
	protected float sampleInterval = 4.0f;
	protected float[] coefficients = null;
	protected float[] input = new float[0];

	public SmoothingFilter()
	{
	}

	public void setDesign(Design design)
	{
		this.design = design;
		coefficients = null;
	}

	/** Sets the number of coefficients, made odd so that the filter has a centre */
	public void setLength(int length)
	{
		this.length = Math.max(1, length | 1);
		coefficients = null;
	}

	/** Sets the sample interval (ms) of the traces to filter */
	public void setSampleInterval(float sampleInterval)
	{
		if (sampleInterval == this.sampleInterval)
			return;
		this.sampleInterval = sampleInterval;
		coefficients = null;
	}

	/** Filters the first count samples in place; without a design they stay as they are */
	public void apply(float[] samples, int count)
	{
		if (design == null)
			return;
		if (coefficients == null)
			coefficients = design.coefficients(length, sampleInterval);
		int n = Math.min(count, samples.length);
		if (input.length < n)
			input = new float[n];
		System.arraycopy(samples, 0, input, 0, n);
		int half = coefficients.length / 2;
		for (int i = 0; i < n; i++)
		{
			double sum = 0.0;
			for (int k = Math.max(-half, -i); k <= Math.min(half, n - 1 - i); k++)
				sum += coefficients[half + k] * input[i + k];
			samples[i] = (float) sum;
		}
	}

	/**
	 * The coefficients of a filter of the length whose amplitude response (0 to 1 at a frequency in Hz)
	 * is given: the response, sampled up to Nyquist, taken to time and shaped by a Hamming window.
	 */
	public static float[] fromResponse(int length, float sampleInterval, DoubleUnaryOperator response)
	{
		int half = length / 2;
		int steps = 512;
		double nyquist = 500.0 / sampleInterval;
		double[] sampled = new double[steps + 1];
		for (int j = 0; j <= steps; j++)
			sampled[j] = ((j == 0 || j == steps) ? 0.5 : 1.0) * response.applyAsDouble(nyquist * j / steps);
		float[] coefficients = new float[2 * half + 1];
		for (int k = -half; k <= half; k++)
		{
			double value = 0.0;
			for (int j = 0; j <= steps; j++)
				value += sampled[j] * Math.cos(Math.PI * k * j / steps);
			coefficients[half + k] = (float) (value / steps * (0.54 + 0.46 * Math.cos(Math.PI * k / (half + 1))));
		}
		return coefficients;
	}
}
