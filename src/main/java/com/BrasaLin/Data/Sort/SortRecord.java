package com.BrasaLin.Data.Sort;

import java.nio.ByteBuffer;
import java.util.Comparator;

import com.PecosCore.Data.FloatArrayWrapper;

/**
 * One trace of an external sort: its two keys, its row in the trace table and its samples. Written
 * as a record of 40 + 2 * samplesPerTrace bytes: primary key, secondary key (int), trace row (long),
 * sample count (int), sample scale (float), 16 spare bytes, then the samples as 16-bit integers that
 * the scale turns back into values.
 */
public class SortRecord
{
	public int primaryKey;
	public int secondaryKey;
	public long traceNumber;
	public int sampleCount;
	public float scale;
	public short[] samples;

	public SortRecord(int samplesPerTrace)
	{
		samples = new short[samplesPerTrace];
	}

	/** Takes the keys, the trace row and the samples (as many as the record holds) */
	public void set(int primaryKey, int secondaryKey, long traceNumber, FloatArrayWrapper data)
	{
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		this.traceNumber = traceNumber;
		float[] values = data.cloneData();
		sampleCount = Math.min(values.length, samples.length);
		float max = 0.0f;
		for (int i = 0; i < sampleCount; i++)
			max = Math.max(max, Math.abs(values[i]));
		scale = (max > 0.0f) ? max / 32767.0f : 1.0f;
		for (int i = 0; i < samples.length; i++)
			samples[i] = (i < sampleCount) ? (short)Math.round(values[i] / scale) : 0;
	}

	/** Writes the record into the buffer at the byte offset */
	public void writeTo(ByteBuffer buffer, int offset)
	{
		buffer.putInt(offset, primaryKey);
		buffer.putInt(offset + 4, secondaryKey);
		buffer.putLong(offset + 8, traceNumber);
		buffer.putInt(offset + 16, sampleCount);
		buffer.putFloat(offset + 20, scale);
		for (int i = 24; i < 40; i++)
			buffer.put(offset + i, (byte)0);
		for (int i = 0; i < samples.length; i++)
			buffer.putShort(offset + 40 + 2 * i, samples[i]);
	}

	/** Orders records by primary key, then secondary key, then trace row */
	public static class KeyComparator implements Comparator<SortRecord>
	{
		@Override
		public int compare(SortRecord a, SortRecord b)
		{
			if (a.primaryKey != b.primaryKey)
				return Integer.compare(a.primaryKey, b.primaryKey);
			if (a.secondaryKey != b.secondaryKey)
				return Integer.compare(a.secondaryKey, b.secondaryKey);
			return Long.compare(a.traceNumber, b.traceNumber);
		}
	}
}
