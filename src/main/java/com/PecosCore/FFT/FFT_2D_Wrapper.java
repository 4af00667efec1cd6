package com.PecosCore.FFT;

import java.util.Arrays;

import org.jtransforms.fft.FloatFFT_2D;

/**
 * The two-dimensional transform (JTransforms) of a panel of traces (columns of samples), with a
 * wavenumber filter that keeps what lines up across the traces.
 */
public class FFT_2D_Wrapper
{
	protected int sampleCount = 0;
	protected int traceCount = 0;
	protected FloatFFT_2D fft = null;
	/** One complex row per trace: real and imaginary parts interleaved */
	protected float[][] data = new float[0][0];

	public FFT_2D_Wrapper()
	{
	}

	/** Sets the size of the panel (both above 1) and clears it */
	public void setExternalDimensions(int sampleCount, int traceCount)
	{
		if (fft == null || sampleCount != this.sampleCount || traceCount != this.traceCount)
		{
			this.sampleCount = sampleCount;
			this.traceCount = traceCount;
			fft = new FloatFFT_2D(traceCount, sampleCount);
			data = new float[traceCount][2 * sampleCount];
		}
		for (float[] row : data)
			Arrays.fill(row, 0.0f);
	}

	/** Puts the samples (as many as fit) in as the trace of the column */
	public void insertColumn_Float(int column, float[] samples)
	{
		float[] row = data[column];
		Arrays.fill(row, 0.0f);
		for (int i = 0; i < Math.min(sampleCount, samples.length); i++)
			row[2 * i] = samples[i];
	}

	public void forward()
	{
		fft.complexForward(data);
	}

	public void inverse()
	{
		fft.complexInverse(data, true);
	}

	/**
	 * Removes the highest wavenumbers: the outer cut fraction (of the range up to Nyquist) goes, and a
	 * cosine taper of width taper (same fraction) runs down to it.
	 */
	public void filter(double cut, double taper)
	{
		double edge = 1.0 - cut;
		for (int k = 0; k < traceCount; k++)
		{
			double r = 2.0 * Math.min(k, traceCount - k) / traceCount;
			double weight;
			if (r >= edge)
				weight = 0.0;
			else if (taper <= 0.0 || r <= edge - taper)
				weight = 1.0;
			else
				weight = 0.5 * (1.0 + Math.cos(Math.PI * (r - edge + taper) / taper));
			if (weight == 1.0)
				continue;
			for (int i = 0; i < data[k].length; i++)
				data[k][i] *= (float) weight;
		}
	}

	/** Copies the trace of the column (real parts, as many as fit) into the array */
	public void getColumn_Float(int column, float[] samples)
	{
		for (int i = 0; i < Math.min(sampleCount, samples.length); i++)
			samples[i] = data[column][2 * i];
	}
}
