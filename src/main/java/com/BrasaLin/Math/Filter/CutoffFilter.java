package com.BrasaLin.Math.Filter;

/**
 * A low-pass design with the Butterworth response of the order: 1 / sqrt(1 + (f / cutoff)^(2 order)).
 */
public class CutoffFilter implements SmoothingFilter.Design
{
	protected double cutoff = 35.0;
	protected int order = 4;

	public CutoffFilter()
	{
	}

	/** Sets the cutoff frequency (Hz), where the response is 1/sqrt(2) */
	public void setCutoff(float cutoff)
	{
		this.cutoff = cutoff;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}

	/** The response at the frequency (Hz) */
	public double response(double frequency)
	{
		return 1.0 / Math.sqrt(1.0 + Math.pow(frequency / cutoff, 2.0 * order));
	}

	@Override
	public float[] coefficients(int length, float sampleInterval)
	{
		return SmoothingFilter.fromResponse(length, sampleInterval, this::response);
	}
}
