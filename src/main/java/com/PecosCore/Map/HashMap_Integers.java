package com.PecosCore.Map;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A map from a key of one or more integers to a value. Values are given back in the order their keys
 * were first put.
 */
public class HashMap_Integers<V>
{
	protected final LinkedHashMap<HashKey_Integers, V> map = new LinkedHashMap<HashKey_Integers, V>();
	protected final HashKey_Integers lookupKey = new HashKey_Integers();

	public HashMap_Integers()
	{
	}

	/** Stores the value under the key made of the given integers */
	public void put(V value, int... keys)
	{
		map.put(new HashKey_Integers(keys), value);
	}

	/** The value stored under the key, or null */
	public V get(int... keys)
	{
		lookupKey.setKey(keys);
		return map.get(lookupKey);
	}

	public boolean containsKey(int... keys)
	{
		lookupKey.setKey(keys);
		return map.containsKey(lookupKey);
	}

	public int size()
	{
		return map.size();
	}

	public void clear()
	{
		map.clear();
	}

	/** The values, in the order their keys were first put */
	public ArrayList<V> getValues()
	{
		return new ArrayList<V>(map.values());
	}
}
