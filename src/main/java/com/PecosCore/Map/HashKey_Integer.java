package com.PecosCore.Map;

/**
 * A hash key of one integer. The value may be changed, so that one key can be reused for lookups.
 */
public class HashKey_Integer
{
	public int value;

	public HashKey_Integer(int value)
	{
		this.value = value;
	}

	@Override
	public boolean equals(Object other)
	{
		return (other instanceof HashKey_Integer) && ((HashKey_Integer) other).value == value;
	}

	@Override
	public int hashCode()
	{
		return Integer.hashCode(value);
	}
}
