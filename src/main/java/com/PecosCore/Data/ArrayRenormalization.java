package com.PecosCore.Data;

/**
 * Amplitude scaling of trace samples, in place: RMS normalisation, AGC, windowed renormalisation,
 * logarithmic amplitudes, and a noise level estimate. Windows are counted in samples.
 */
public class ArrayRenormalization
{
	/** Where the AGC window lies: centred on each sample, or ending at it */
	public enum AgcMethod
	{
		Center, Bottom
	}

	public ArrayRenormalization()
	{
	}

	/** Divides the samples by their RMS amplitude and returns it */
	public float rms(float[] data)
	{
		float rms = (float) traceRms(data);
		if (rms > 0.0f)
			scale(data, 1.0f / rms);
		return rms;
	}

	/**
	 * Automatic gain control: each sample is divided by the RMS amplitude of its window plus the offset
	 * (which steadies the gain where the signal is weak).
	 */
	public void applyAGC(float[] data, float offset, int window, AgcMethod method)
	{
		double[] rms = windowRms(data, window, method == AgcMethod.Bottom);
		for (int i = 0; i < data.length; i++)
		{
			double divisor = rms[i] + offset;
			data[i] = (divisor > 0.0) ? (float) (data[i] / divisor) : 0.0f;
		}
	}

	/**
	 * Windowed renormalisation: each sample is divided by the RMS of its centred window plus the gain
	 * fraction of the whole trace's RMS. With pre the trace is first normalised by its RMS, with post
	 * the result is.
	 */
	public void applyPrePost(float[] data, float gain, int window, boolean pre, boolean post)
	{
		if (pre)
			rms(data);
		double total = traceRms(data);
		double[] rms = windowRms(data, window, false);
		for (int i = 0; i < data.length; i++)
		{
			double divisor = rms[i] + gain * total;
			data[i] = (divisor > 0.0) ? (float) (data[i] / divisor) : 0.0f;
		}
		if (post)
			rms(data);
	}

	/**
	 * Logarithmic amplitudes: sign(x) * log10(1 + |x| / r), where r is the given fraction of the RMS of
	 * the sample's centred window.
	 */
	public void applyLogAmp(float[] data, double fraction, int window)
	{
		double[] rms = windowRms(data, window, false);
		for (int i = 0; i < data.length; i++)
		{
			double reference = fraction * rms[i];
			if (reference <= 0.0)
			{
				data[i] = 0.0f;
				continue;
			}
			double value = Math.log10(1.0 + Math.abs(data[i]) / reference);
			data[i] = (float) ((data[i] < 0.0f) ? -value : value);
		}
	}

	/**
	 * The noise level of a trace: the RMS amplitude of its first sampleCount samples (the part before
	 * the signal) over the largest absolute amplitude of the whole trace, from 0 to 1.
	 */
	public float computeNoiseLevel(float[] data, int sampleCount)
	{
		return noiseLevel(data, data.length, sampleCount);
	}

	static float noiseLevel(float[] data, int length, int sampleCount)
	{
		int n = Math.max(0, Math.min(sampleCount, length));
		double max = 0.0;
		for (int i = 0; i < length; i++)
			max = Math.max(max, Math.abs(data[i]));
		if (n < 1 || max <= 0.0)
			return 0.0f;
		double sum = 0.0;
		for (int i = 0; i < n; i++)
			sum += (double) data[i] * data[i];
		return (float) (Math.sqrt(sum / n) / max);
	}

	protected static void scale(float[] data, float factor)
	{
		for (int i = 0; i < data.length; i++)
			data[i] *= factor;
	}

	protected static double traceRms(float[] data)
	{
		double sum = 0.0;
		for (float value : data)
			sum += (double) value * value;
		return (data.length > 0) ? Math.sqrt(sum / data.length) : 0.0;
	}

	/** The RMS of each sample's window (at least one sample), centred or ending at the sample */
	protected static double[] windowRms(float[] data, int window, boolean ending)
	{
		int n = data.length;
		int width = Math.max(1, window);
		double[] sums = new double[n + 1];
		for (int i = 0; i < n; i++)
			sums[i + 1] = sums[i] + (double) data[i] * data[i];
		double[] rms = new double[n];
		for (int i = 0; i < n; i++)
		{
			int first = ending ? i - width + 1 : i - width / 2;
			int last = first + width - 1;
			first = Math.max(0, first);
			last = Math.min(n - 1, last);
			rms[i] = Math.sqrt(Math.max(0.0, sums[last + 1] - sums[first]) / (last - first + 1));
		}
		return rms;
	}
}
