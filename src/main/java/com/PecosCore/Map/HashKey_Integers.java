package com.PecosCore.Map;

import java.util.Arrays;

/**
 * A hash key of several integers, equal to another when it holds the same values in the same order.
 * The values may be changed, so that one key can be reused for lookups.
 */
public class HashKey_Integers
{
	protected int[] values;

	public HashKey_Integers(int... values)
	{
		this.values = values.clone();
	}

	public void setKey(int... values)
	{
		if (this.values.length == values.length)
			System.arraycopy(values, 0, this.values, 0, values.length);
		else
			this.values = values.clone();
	}

	@Override
	public boolean equals(Object other)
	{
		return (other instanceof HashKey_Integers) && Arrays.equals(((HashKey_Integers) other).values, values);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(values);
	}
}
