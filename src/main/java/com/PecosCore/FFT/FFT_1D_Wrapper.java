package com.PecosCore.FFT;

import java.util.Arrays;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * One-dimensional transforms of a trace (JTransforms): its envelope, and the spikes of its amplitude
 * spectrum, measured or removed. A spike is a frequency whose amplitude stands out from the median
 * amplitude of the frequencies around it; its size is that ratio in dB.
 */
public class FFT_1D_Wrapper
{
	/** The frequencies on each side that a frequency's amplitude is measured against */
	protected static final int neighbours = 8;

	protected int size;
	protected DoubleFFT_1D fft = null;
	/** The complex series: real and imaginary parts interleaved */
	protected double[] buffer = new double[0];

	/** The size is the length first expected; the transforms follow the length of the data */
	public FFT_1D_Wrapper(int size)
	{
		this.size = size;
	}

	/** Transforms the samples, padded with zeros to the length given, as a complex series */
	protected void forward(float[] data, int length)
	{
		if (fft == null || length != size)
		{
			size = length;
			fft = new DoubleFFT_1D(length);
		}
		if (buffer.length != 2 * length)
			buffer = new double[2 * length];
		Arrays.fill(buffer, 0.0);
		for (int i = 0; i < data.length; i++)
			buffer[2 * i] = data[i];
		fft.complexForward(buffer);
	}

	/** Replaces the samples with their envelope: the magnitude of the analytic signal (Hilbert transform) */
	public void envelope(float[] data)
	{
		int n = 2 * data.length;
		if (n < 4)
			return;
		forward(data, n);
		for (int k = 1; k < n; k++)
		{
			double weight = (2 * k < n) ? 2.0 : ((2 * k == n) ? 1.0 : 0.0);
			buffer[2 * k] *= weight;
			buffer[2 * k + 1] *= weight;
		}
		fft.complexInverse(buffer, true);
		for (int i = 0; i < data.length; i++)
			data[i] = (float) Math.hypot(buffer[2 * i], buffer[2 * i + 1]);
	}

	/** The size (dB) of the largest spike of the samples' spectrum; 0 for too short a trace */
	public float computeFrequencySpike(float[] data)
	{
		if (data.length < 4)
			return 0.0f;
		forward(data, data.length);
		double largest = 0.0;
		for (double ratio : spikeRatios(data.length))
			largest = Math.max(largest, ratio);
		return (largest > 0.0) ? (float) (20.0 * Math.log10(largest)) : 0.0f;
	}

	/** Brings each spike larger than the cutoff (dB) down to the median amplitude around it */
	public void removeFrequencySpikes(float[] data, float cutoff)
	{
		int n = data.length;
		if (n < 4)
			return;
		forward(data, n);
		double[] ratios = spikeRatios(n);
		double limit = Math.pow(10.0, cutoff / 20.0);
		for (int k = 1; k < ratios.length; k++)
		{
			if (ratios[k] <= limit)
				continue;
			double scale = 1.0 / ratios[k];
			buffer[2 * k] *= scale;
			buffer[2 * k + 1] *= scale;
			if (n - k != k)
			{
				buffer[2 * (n - k)] *= scale;
				buffer[2 * (n - k) + 1] *= scale;
			}
		}
		fft.complexInverse(buffer, true);
		for (int i = 0; i < n; i++)
			data[i] = (float) buffer[2 * i];
	}

	/** For the transformed series of length n, each positive frequency's amplitude over the median amplitude around it (0 for zero frequency) */
	protected double[] spikeRatios(int n)
	{
		int half = n / 2;
		double[] amplitude = new double[half + 1];
		double largest = 0.0;
		for (int k = 0; k <= half; k++)
		{
			amplitude[k] = Math.hypot(buffer[2 * k], buffer[2 * k + 1]);
			largest = Math.max(largest, amplitude[k]);
		}
		double floor = 1.0e-12 * largest + Double.MIN_NORMAL;
		double[] ratios = new double[half + 1];
		double[] around = new double[2 * neighbours + 1];
		for (int k = 1; k <= half; k++)
		{
			int count = 0;
			for (int j = Math.max(1, k - neighbours); j <= Math.min(half, k + neighbours); j++)
				around[count++] = amplitude[j];
			Arrays.sort(around, 0, count);
			ratios[k] = amplitude[k] / (around[count / 2] + floor);
		}
		return ratios;
	}
}
