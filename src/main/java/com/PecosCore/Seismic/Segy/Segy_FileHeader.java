package com.PecosCore.Seismic.Segy;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The 400-byte binary file header of a SEG-Y file, as far as the reader needs it, with the byte order
 * that the file was found to use and the byte count of one trace record (240 header bytes and the samples).
 */
public class Segy_FileHeader
{
	/** The sample formats the reader knows: code, bytes per sample */
	public static final int formatIBM = 1, formatInt32 = 2, formatInt16 = 3, formatIEEE = 5, formatInt8 = 8;

	public ByteOrder byteOrder = ByteOrder.BIG_ENDIAN;
	/** The sample interval in microseconds (file header bytes 3217-3218) */
	public int sampleInterval = 0;
	/** The samples per trace (bytes 3221-3222) */
	public int samplesPerTrace = 0;
	/** The sample format code (bytes 3225-3226) */
	public int formatCode = 0;
	public int bytesPerTrace = 0;

	public Segy_FileHeader()
	{
	}

	/** The bytes one sample of the format takes, or 0 for a format the reader does not know */
	public static int bytesPerSample(int formatCode)
	{
		switch (formatCode)
		{
			case formatIBM:
			case formatInt32:
			case formatIEEE:
				return 4;
			case formatInt16:
				return 2;
			case formatInt8:
				return 1;
			default:
				return 0;
		}
	}

	/**
	 * Reads the 400 bytes: big-endian when the format code is one the reader knows that way, else
	 * little-endian. False when neither order gives a known format and a positive sample count.
	 */
	public boolean read(byte[] bytes)
	{
		for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN })
		{
			ByteBuffer buffer = ByteBuffer.wrap(bytes).order(order);
			formatCode = buffer.getShort(24);
			samplesPerTrace = buffer.getShort(20) & 0xFFFF;
			sampleInterval = buffer.getShort(16) & 0xFFFF;
			byteOrder = order;
			bytesPerTrace = 240 + samplesPerTrace * bytesPerSample(formatCode);
			if (bytesPerSample(formatCode) > 0 && samplesPerTrace > 0)
				return true;
		}
		return false;
	}

	/** Writes the sample interval, sample count and format into the 400 bytes, in the header's byte order */
	public void write(byte[] bytes)
	{
		ByteBuffer buffer = ByteBuffer.wrap(bytes).order(byteOrder);
		buffer.putShort(16, (short) sampleInterval);
		buffer.putShort(20, (short) samplesPerTrace);
		buffer.putShort(24, (short) formatCode);
		bytesPerTrace = 240 + samplesPerTrace * bytesPerSample(formatCode);
	}
}
