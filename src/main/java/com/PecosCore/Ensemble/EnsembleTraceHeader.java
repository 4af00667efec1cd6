package com.PecosCore.Ensemble;

import java.util.Arrays;

import com.PecosCore.Data.Column_Abstract;

/**
 * The header values of one trace, indexed by the entries of the ensemble's dictionary. Values are kept
 * as doubles (whole numbers up to 2^53 exactly). A negative index names no entry: writing it stores
 * nothing, reading it gives zero.
 */
public class EnsembleTraceHeader extends Column_Abstract
{
	protected double[] values = new double[16];

	public EnsembleTraceHeader()
	{
	}

	@Override
	public long getLong(int index)
	{
		return round(getDouble(index));
	}

	@Override
	public double getDouble(int index)
	{
		return (index >= 0 && index < size) ? values[index] : 0.0;
	}

	@Override
	public void putLong(int index, long value)
	{
		putDouble(index, value);
	}

	@Override
	public void putDouble(int index, double value)
	{
		if (index < 0)
			return;
		reach(index);
		values[index] = value;
	}

	@Override
	public String getString(int index)
	{
		double value = getDouble(index);
		if (value == Math.rint(value) && Math.abs(value) < 1.0e15)
			return Long.toString((long) value);
		return Double.toString(value);
	}

	/** Makes this header hold the same values as the other */
	public void copyFrom(EnsembleTraceHeader other)
	{
		truncate(0, false);
		if (other.size > 0)
		{
			ensureCapacity(other.size);
			System.arraycopy(other.values, 0, values, 0, other.size);
			size = other.size;
		}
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
		Arrays.fill(values, size, values.length, 0.0);
		if (release)
			values = Arrays.copyOf(values, Math.max(16, size));
	}
}
