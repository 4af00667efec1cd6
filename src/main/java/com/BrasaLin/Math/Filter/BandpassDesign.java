package com.BrasaLin.Math.Filter;

/**
 * A band-pass design: the response rises (cosine) from 0 at the first corner to 1 at the second,
 * stays 1 to the third and falls to 0 at the fourth corner (Hz).
 */
public class BandpassDesign implements SmoothingFilter.Design
{
	protected double lowCut = 5.0, lowPass = 10.0, highPass = 35.0, highCut = 45.0;

	public BandpassDesign()
	{
	}

	public void setCorners(float lowCut, float lowPass, float highPass, float highCut)
	{
		this.lowCut = lowCut;
		this.lowPass = lowPass;
		this.highPass = highPass;
		this.highCut = highCut;
	}

	/** The response at the frequency (Hz) */
	public double response(double frequency)
	{
		if (frequency <= lowCut || frequency >= highCut)
			return 0.0;
		if (frequency < lowPass)
			return 0.5 - 0.5 * Math.cos(Math.PI * (frequency - lowCut) / (lowPass - lowCut));
		if (frequency > highPass)
			return 0.5 + 0.5 * Math.cos(Math.PI * (frequency - highPass) / (highCut - highPass));
		return 1.0;
	}

	@Override
	public float[] coefficients(int length, float sampleInterval)
	{
		return SmoothingFilter.fromResponse(length, sampleInterval, this::response);
	}
}
