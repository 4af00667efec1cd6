package com.BrasaLin.Stack;

import java.io.RandomAccessFile;
import java.util.ArrayList;

/**
 * The samples (values along y, such as picked times) kept for one point of a seismic line, with their
 * density resampled onto a regular y axis.
 */
public class Page
{
	/** One kept value */
	public static class Sample
	{
		public float value;

		public Sample(float value)
		{
			this.value = value;
		}
	}

	/** The point's position on the map, its position along the line (its index, where the profile draws it), and where it was last drawn (pixels) */
	public double x, y;
	public int position;
	public int screenX;
	protected final ArrayList<Sample> samples = new ArrayList<Sample>();
	protected float[] resampled = new float[0];

	public int getSampleCount()
	{
		return samples.size();
	}

	public Sample getSample(int index)
	{
		return samples.get(index);
	}

	public void addSample(float value)
	{
		samples.add(new Sample(value));
	}

	/** The density of the values at offset + i * spacing (i below count): each value spreads over about one spacing */
	public void resample(float offset, float spacing, int count)
	{
		resampled = new float[Math.max(0, count)];
		for (Sample sample : samples)
		{
			for (int i = 0; i < resampled.length; i++)
			{
				double d = (sample.value - (offset + i * spacing)) / spacing;
				resampled[i] += (float) Math.exp(-d * d);
			}
		}
	}

	public float[] getResampled()
	{
		return resampled;
	}

	public void read(RandomAccessFile input) throws Exception
	{
		position = input.readInt();
		int count = input.readInt();
		samples.clear();
		for (int i = 0; i < count; i++)
			samples.add(new Sample(input.readFloat()));
	}

	public void write(RandomAccessFile output) throws Exception
	{
		output.writeInt(position);
		output.writeInt(samples.size());
		for (Sample sample : samples)
			output.writeFloat(sample.value);
	}
}
