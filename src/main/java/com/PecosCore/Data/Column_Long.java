/*
 * Stores values as longs in an array grown by half when a write passes its end; reals are rounded
 * on the way in, and reads past the written size give zero.
 */
package com.PecosCore.Data;

import java.util.Arrays;

/**
 * A growing column of long values.
 */
public class Column_Long extends Column_Abstract
{
	protected long[] values = new long[16];

	public Column_Long()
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
		values[index] = value;
	}

	@Override
	public void putDouble(int index, double value)
	{
		// Math.round saturates, so 1e30 stores Long.MAX_VALUE; NaN stores 0.
		putLong(index, round(value));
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
		// Clears the tail so indices that a later write brings back read zero.
		Arrays.fill(values, size, values.length, 0);
		if (release)
			values = Arrays.copyOf(values, Math.max(16, size));
	}
}
