package com.PecosCore.Data;

import java.util.Arrays;

/**
 * The samples of one trace with their time axis: the sample interval (ms) and the time of the first
 * sample, which time shifts move without touching the samples.
 */
public class FloatArrayWrapper
{
	protected float[] data = new float[0];
	protected int length = 0;
	protected float sampleInterval = 1.0f;
	protected float firstSampleCoord = 0.0f;
	protected float shift = 0.0f;
	protected int polarity = 1;

	public FloatArrayWrapper()
	{
	}

	public int length()
	{
		return length;
	}

	/** Copies the samples into the array, as many as fit */
	public void copyToArray(float[] target)
	{
		System.arraycopy(data, 0, target, 0, Math.min(length, target.length));
	}

	/** Replaces the samples with the first count values of the array */
	public void insertArray(float[] source, int count)
	{
		int n = Math.max(0, Math.min(count, source.length));
		if (data.length < n)
			data = new float[n];
		System.arraycopy(source, 0, data, 0, n);
		length = n;
	}

	/** Makes this a copy of the other: samples, time axis, shifts and polarity */
	public void copyFrom(FloatArrayWrapper other)
	{
		insertArray(other.data, other.length);
		sampleInterval = other.sampleInterval;
		firstSampleCoord = other.firstSampleCoord;
		shift = other.shift;
		polarity = other.polarity;
	}

	/** A copy of the samples */
	public float[] cloneData()
	{
		return Arrays.copyOf(data, length);
	}

	public float getSampleInterval()
	{
		return sampleInterval;
	}

	public void setSampleInterval(float sampleInterval)
	{
		this.sampleInterval = sampleInterval;
	}

	public void setFirstSampleCoord(float coord)
	{
		firstSampleCoord = coord;
	}

	/** Moves the time of the first sample by the shift (ms) */
	public void addShiftToFirstSampleCoord(float shift)
	{
		this.shift += shift;
	}

	/** The time of the first sample with every shift added */
	public float getFirstSampleCoord_WithShifts()
	{
		return firstSampleCoord + shift;
	}

	public float absoluteMax()
	{
		float max = 0.0f;
		for (int i = 0; i < length; i++)
			max = Math.max(max, Math.abs(data[i]));
		return max;
	}

	/** The noise level of the first samples (see ArrayRenormalization.computeNoiseLevel) */
	public float noise(int sampleCount)
	{
		return ArrayRenormalization.noiseLevel(data, length, sampleCount);
	}

	/** Sets the polarity (a negative value is reversed, any other normal), flipping the samples on a change */
	public void setPolarity(int polarity)
	{
		int sign = (polarity < 0) ? -1 : 1;
		if (sign == this.polarity)
			return;
		for (int i = 0; i < length; i++)
			data[i] = -data[i];
		this.polarity = sign;
	}

	/** The sample as text, empty past the end */
	public String getStringValue(int index)
	{
		if (index < 0 || index >= length)
			return "";
		return Float.toString(data[index]);
	}
}
