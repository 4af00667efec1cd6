/*
 * Stores values as doubles in an array grown by half when a write passes its end; reads past the
 * written size give zero.
 */
package com.PecosCore.Data;

import java.util.Arrays;

/**
 * A growing column of double values.
 */
public class Column_Double extends Column_Abstract
{
	protected double[] values = new double[16];

	@Override
	public long getLong(int index)
	{
		// Rounded after a NaN check: 2.5 reads as 3, NaN as 0.
		return round(getDouble(index));
	}

	@Override
	public double getDouble(int index)
	{
		return (index >= 0 && index < size) ? values[index] : 0;
	}

	@Override
	public String getString(int index)
	{
		return Table_Abstract.plain(getDouble(index), false);
	}

	@Override
	public void putLong(int index, long value)
	{
		putDouble(index, value);
	}

	@Override
	public void putDouble(int index, double value)
	{
		reach(index);
		values[index] = value;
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
		// Zeroes the dropped tail, so a later write further out leaves the skipped indices at zero
		// rather than old values.
		Arrays.fill(values, size, values.length, 0.0);
		if (release)
			values = Arrays.copyOf(values, Math.max(16, size));
	}
}
