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
		return ibmToFloat(bits);
	}

	/** Decodes the IBM float held in the 32 bits */
	public static float ibmToFloat(int bits)
	{
		int fraction = bits & 0x00FFFFFF;
		if (fraction == 0)
			return 0.0F;
		int exponent = ((bits >>> 24) & 0x7F) - 64;
		double value = fraction / (double) 0x1000000 * Math.pow(16.0, exponent);
		return (float) (bits < 0 ? -value : value);
	}

	/** Encodes the float as an IBM float (rounded to the 24-bit fraction; out of range gives the largest or zero) */
	public static int floatToIBM(float value)
	{
		if (value == 0.0F || Float.isNaN(value))
			return 0;
		int sign = (value < 0.0F) ? 0x80000000 : 0;
		double magnitude = Math.abs((double) value);
		int exponent = 64;
		while (magnitude >= 1.0 && exponent <= 127)
		{
			magnitude /= 16.0;
			exponent++;
		}
		while (magnitude < 0.0625)
		{
			magnitude *= 16.0;
			exponent--;
		}
		long fraction = Math.round(magnitude * 0x1000000);
		if (fraction >= 0x1000000)
		{
			fraction >>= 4;
			exponent++;
		}
		if (exponent > 127)
			return sign | 0x7FFFFFFF;
		if (exponent < 0)
			return 0;
		return sign | (exponent << 24) | (int) fraction;
	}

	/** Decodes consecutive IBM floats from the bytes into the values, as many as both hold */
	public static void populateFloatUsingIBM(byte[] bytes, float[] values)
	{
		int count = Math.min(values.length, bytes.length / 4);
		for (int index = 0; index < count; index++)
			values[index] = extractFloatUsingIBM(bytes, 4 * index);
	}
}
