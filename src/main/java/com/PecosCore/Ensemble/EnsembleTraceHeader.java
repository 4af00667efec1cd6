package com.PecosCore.Ensemble;

import com.PecosCore.Data.Column_Double;

/**
 * The header values of one trace, indexed by the entries of the ensemble's dictionary. Values are kept
 * as doubles (whole numbers up to 2^53 exactly). A negative index names no entry: writing it stores
 * nothing, reading it gives zero.
 */
public class EnsembleTraceHeader extends Column_Double
{
	public EnsembleTraceHeader()
	{
	}

	@Override
	public void putDouble(int index, double value)
	{
		if (index >= 0)
			super.putDouble(index, value);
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
}
