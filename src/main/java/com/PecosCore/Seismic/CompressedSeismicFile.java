package com.PecosCore.Seismic;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import com.PecosCore.Shared.ExceptionMonitor;

/**
 * A file of traces compressed to one byte a sample. A 16-byte file header (the int 0x50435346, the
 * samples per trace, the sample interval in ms as a float, and a zero int) is followed by a record per
 * trace: a float (zero) and then, for each window of windowSize samples, a float scale and the samples
 * times the scale, one byte each (the scale maps the window's largest amplitude to 125). All big-endian.
 */
public class CompressedSeismicFile
{
	public static final int windowSize = 10;
	public static final int headerSize = 16;
	protected static final int magic = 0x50435346;

	protected String fileName = null;
	protected int samplesPerTrace = 0;
	protected float sampleInterval = 0.0f;

	public CompressedSeismicFile()
	{
	}

	/** Reads the file header (a file that is not one gives zero samples and interval) */
	public void setFileName(String name)
	{
		fileName = name;
		samplesPerTrace = 0;
		sampleInterval = 0.0f;
		try
		{
			if (name != null && new File(name).length() >= headerSize)
			{
				RandomAccessFile file = new RandomAccessFile(name, "r");
				if (file.readInt() == magic)
				{
					samplesPerTrace = file.readInt();
					sampleInterval = file.readFloat();
				}
				file.close();
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public int samplesPerTrace()
	{
		return samplesPerTrace;
	}

	/** The sample interval in ms */
	public float sampleInterval()
	{
		return sampleInterval;
	}

	/** The bytes of one trace record for the samples per trace (a whole number of windows) */
	public static int recordSize(int samples)
	{
		return 4 + samples / windowSize * (4 + windowSize);
	}

	/** Writes the file header at the file's position */
	public static void writeHeader(RandomAccessFile file, int samples, float interval) throws Exception
	{
		file.writeInt(magic);
		file.writeInt(samples);
		file.writeFloat(interval);
		file.writeInt(0);
	}

	/** Puts the record of the samples (as many as the record holds) into the buffer from its position */
	public static void encode(float[] samples, ByteBuffer record)
	{
		record.putFloat(0.0f);
		for (int start = 0; start + windowSize <= samples.length; start += windowSize)
		{
			float max = 1.0e-20f;
			for (int i = start; i < start + windowSize; i++)
				max = Math.max(max, Math.abs(samples[i]));
			float scale = 125.0f / max;
			record.putFloat(scale);
			for (int i = start; i < start + windowSize; i++)
				record.put((byte) (scale * samples[i]));
		}
	}
}
