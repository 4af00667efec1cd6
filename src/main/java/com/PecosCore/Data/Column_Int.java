/*
 * Stores values as ints in an array grown by half when a write passes its end; longs are cut to
 * their low 32 bits, and reals are rounded first.
 */
package com.PecosCore.Data;

import java.util.Arrays;

/**
 * A growing column of int values.
 */
public class Column_Int extends Column_Abstract
{
	protected int[] values = new int[16];

	public Column_Int()
	{
	}

	@Override
	public long getLong(int index)
	{
		return (index >= 0 && index < size) ? values[index] : 0;
	}

	@Override
	public double getDouble(int index)
	{
		return getLong(index);
	}

	@Override
	public void putLong(int index, long value)
	{
		reach(index);
		values[index] = (int) value;
	}

	@Override
	public void putDouble(int index, double value)
	{
		// Rounded, then cut: 2.5 stores 3, and NaN stores 0.
		putLong(index, round(value));
	}

	/** Sorts the first count values into ascending order */
	public void sort(int count)
	{
		// The count is clamped to 0..size, so values never written are not sorted in.
		Arrays.sort(values, 0, Math.max(0, Math.min(count, size)));
	}

	@Override
	protected void ensureCapacity(int count)
	{
		if (count > values.length)
			values = Arrays.copyOf(values, grow(values.length, count));
	}

	@Override
	protected void truncate(int count, boolean release)
	{
		size = Math.max(0, Math.min(count, size));
		Arrays.fill(values, size, values.length, 0);
		if (release)
			values = Arrays.copyOf(values, Math.max(16, size));
	}
}
