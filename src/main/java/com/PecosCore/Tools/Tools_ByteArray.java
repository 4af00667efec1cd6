package com.PecosCore.Tools;

/**
 * IBM System/360 single precision floats, as SEG-Y stores them: big-endian, a sign bit, a base-16 exponent
 * biased by 64 and a 24-bit fraction.
 */
public class Tools_ByteArray
{
	/** Decodes the IBM float held in four bytes from the offset */
	public static float extractFloatUsingIBM(byte[] bytes, int offset)
	{
		int bits = ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16) | ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);
		int fraction = bits & 0x00FFFFFF;
		if (fraction == 0)
			return 0.0F;
		int exponent = ((bits >>> 24) & 0x7F) - 64;
		double value = fraction / (double) 0x1000000 * Math.pow(16.0, exponent);
		return (float) (bits < 0 ? -value : value);
	}

	/** Decodes consecutive IBM floats from the bytes into the values, as many as both hold */
	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		int count = Math.min(values.length, bytes.length / 4);
		for (int index = 0; index < count; index++)
			values[index] = extractFloatUsingIBM(bytes, 4 * index);
	}
}
