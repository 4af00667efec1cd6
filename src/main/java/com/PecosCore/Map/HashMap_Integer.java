package com.PecosCore.Map;

import java.util.HashMap;

/**
 * A map from integer keys to integer values (an id to its row, for example).
 */
public class HashMap_Integer
{
	protected final HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();

	public HashMap_Integer()
	{
	}

	public void put(int key, int value)
	{
		map.put(key, value);
	}

	/** The value stored under the key, or -1 when there is none */
	public int get(int key)
	{
		Integer value = map.get(key);
		return (value == null) ? -1 : value;
	}

	public boolean containsKey(int key)
	{
		return map.containsKey(key);
	}
}
