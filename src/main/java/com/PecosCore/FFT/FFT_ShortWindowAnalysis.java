package com.PecosCore.FFT;

import com.PecosCore.Data.Seismic.CubicTraceInterpolator;

import org.jtransforms.fft.DoubleFFT_1D;

/**
 * Short-window spectra along a trace (JTransforms): the trace is resampled to 1 ms, windows of a given
 * length are transformed at a given step, and each sample of the trace takes the amplitude spectrum of
 * the window centred nearest it.
 */
public class FFT_ShortWindowAnalysis
{
	/** The sample interval (ms) the trace is resampled to */
	protected static final float resampledInterval = 1.0f;

	protected final CubicTraceInterpolator interpolator = new CubicTraceInterpolator();
	protected float[] samples = new float[0];
	protected float firstSample = 0.0f;
	protected float sampleInterval = 1.0f;
	protected float[] resampled = new float[0];
	protected float[][] amplitudes = new float[0][];
	protected float frequencyIncrement = 0.0f;

	public FFT_ShortWindowAnalysis()
	{
	}

	/** Takes a copy of the trace: its samples, the time of the first and the sample interval (ms) */
	public void insertTraceData(float[] samples, float firstSample, float sampleInterval)
	{
		this.samples = samples.clone();
		this.firstSample = firstSample;
		this.sampleInterval = sampleInterval;
	}

	/** Resamples the trace to 1 ms */
	public void computeResampledTrace()
	{
		interpolator.prepareInput(samples, firstSample, sampleInterval);
		int count = (samples.length < 2) ? samples.length : 1 + (int) ((samples.length - 1) * sampleInterval / resampledInterval);
		resampled = new float[count];
		for (int i = 0; i < count; i++)
			resampled[i] = interpolator.interpolate(firstSample + i * resampledInterval);
	}

	/** Computes the spectra of windows of the length (ms), one each step (ms), tapered (Hann) when asked */
	public void computeAllData(float window, float step, boolean taper)
	{
		int length = Math.max(2, Math.round(window / resampledInterval));
		int stride = Math.max(1, Math.round(step / resampledInterval));
		int windows = Math.max(1, (resampled.length + stride - 1) / stride);
		DoubleFFT_1D fft = new DoubleFFT_1D(length);
		double[] buffer = new double[2 * length];
		float[][] spectra = new float[windows][length];
		for (int w = 0; w < windows; w++)
		{
			int start = w * stride - length / 2;
			for (int i = 0; i < length; i++)
			{
				int at = start + i;
				double value = (at >= 0 && at < resampled.length) ? resampled[at] : 0.0;
				if (taper)
					value *= 0.5 - 0.5 * Math.cos(2.0 * Math.PI * (i + 0.5) / length);
				buffer[2 * i] = value;
				buffer[2 * i + 1] = 0.0;
			}
			fft.complexForward(buffer);
			for (int k = 0; k < spectra[w].length; k++)
				spectra[w][k] = (float) Math.hypot(buffer[2 * k], buffer[2 * k + 1]);
		}
		amplitudes = new float[samples.length][];
		for (int s = 0; s < samples.length; s++)
		{
			int w = Math.round(s * sampleInterval / resampledInterval / stride);
			amplitudes[s] = spectra[Math.max(0, Math.min(windows - 1, w))];
		}
		frequencyIncrement = 1000.0f / (length * resampledInterval);
	}

	/** Per sample of the trace, the whole amplitude spectrum (index = frequency / frequencyIncrement up to half its length, then mirrored) */
	public float[][] fftAmp()
	{
		return amplitudes;
	}

	/** The frequency step (Hz) of the spectra */
	public float frequencyIncrement()
	{
		return frequencyIncrement;
	}
}
