package com.PecosCore.Data;

/**
 * One column of values, read and written by index: a table column, or a trace header indexed by its
 * dictionary entry. Each kind stores one type; the getters and putters convert to and from it.
 * Writing past the end grows the column; reading past the end gives zero.
 */
public abstract class Column_Abstract
{
	/** One more than the highest index written */
	protected int size = 0;

	public abstract long getLong(int index);

	public abstract double getDouble(int index);

	public abstract void putLong(int index, long value);

	public abstract void putDouble(int index, double value);

	/** Makes room for at least this many values */
	protected abstract void ensureCapacity(int count);

	/** Shortens the column to this many values; with release the storage shrinks as well */
	protected abstract void truncate(int count, boolean release);

	public int getInt(int index)
	{
		return (int) getLong(index);
	}

	public float getFloat(int index)
	{
		return (float) getDouble(index);
	}

	public boolean getBool(int index)
	{
		return getDouble(index) != 0.0;
	}

	public String getString(int index)
	{
		return Long.toString(getLong(index));
	}

	public void putInt(int index, int value)
	{
		putLong(index, value);
	}

	public void putFloat(int index, float value)
	{
		putDouble(index, value);
	}

	public void putBool(int index, boolean value)
	{
		putLong(index, value ? 1 : 0);
	}

	/** Reads text into the column by parseNumber */
	public void putString(int index, String value)
	{
		Number number = parseNumber(value);
		if (number instanceof Long)
			putLong(index, number.longValue());
		else
			putDouble(index, number.doubleValue());
	}

	/** Text as a number: null or blank is 0, true/false are 1/0, a whole number is a Long, anything else a Double */
	public static Number parseNumber(String value)
	{
		String text = (value == null) ? "" : value.trim();
		if (text.isEmpty())
			return 0L;
		if (text.equalsIgnoreCase("true") || text.equalsIgnoreCase("false"))
			return Boolean.parseBoolean(text) ? 1L : 0L;
		try
		{
			return Long.parseLong(text);
		}
		catch (NumberFormatException e)
		{
			return Double.parseDouble(text);
		}
	}

	/** Text as a whole number: parseNumber, a real rounded */
	public static long parseLong(String value)
	{
		Number number = parseNumber(value);
		return (number instanceof Long) ? number.longValue() : round(number.doubleValue());
	}

	/** True when the value at the index can be read as a number */
	public boolean canConvertToDouble(int index)
	{
		return true;
	}

	/** Marks the index as written, growing the storage when needed */
	protected void reach(int index)
	{
		if (index < 0)
			throw new ArrayIndexOutOfBoundsException(index);
		if (index >= size)
		{
			ensureCapacity(index + 1);
			size = index + 1;
		}
	}

	/** A new capacity for at least count values, grown by half */
	protected static int grow(int current, int count)
	{
		return Math.max(count, Math.max(16, current + (current >> 1)));
	}

	/** Rounds a real value to the nearest whole one, the way whole-number columns store reals */
	protected static long round(double value)
	{
		if (Double.isNaN(value))
			return 0;
		return Math.round(value);
	}
}
