package com.PecosCore.Ensemble;

import java.util.ArrayList;

import com.PecosCore.Data.DataType;

/**
 * The header entries of an ensemble's traces: each entry is a name in a group (a category), with the
 * type its values have, and an index that is its place in every trace's header. Groups and names are
 * matched with case ignored; a null group or name names nothing.
 */
public class EnsembleHeaderDictionary
{
	/**
	 * The group of the entries the core reads and writes (see Tools_Ensemble) and of the trace-table
	 * columns read into an ensemble
	 */
	public static final String traceGroup = "Trace";

	/** One header entry */
	public static class Entry
	{
		public final String category;
		public final String name;
		public final DataType type;
		public final int index;

		public Entry(String category, String name, DataType type, int index)
		{
			this.category = category;
			this.name = name;
			this.type = type;
			this.index = index;
		}
	}

	protected final ArrayList<Entry> entries = new ArrayList<Entry>();

	public EnsembleHeaderDictionary()
	{
	}

	public int size()
	{
		return entries.size();
	}

	public Entry getEntry(int index)
	{
		return entries.get(index);
	}

	/** Adds the entry and gives its index; an entry already there keeps its index and type. Null names give -1 */
	public int addEntry(String category, String name, DataType type)
	{
		if (category == null || name == null)
			return -1;
		int index = getEntryIndex(category, name);
		if (index >= 0)
			return index;
		entries.add(new Entry(category, name, type, entries.size()));
		return entries.size() - 1;
	}

	public boolean containsEntry(String category, String name)
	{
		return getEntryIndex(category, name) >= 0;
	}

	/** The index of the entry, or -1 */
	public int getEntryIndex(String category, String name)
	{
		if (category == null || name == null)
			return -1;
		for (Entry entry : entries)
		{
			if (entry.category.equalsIgnoreCase(category) && entry.name.equalsIgnoreCase(name))
				return entry.index;
		}
		return -1;
	}

	/** The index of the first entry of that name in any group, or -1 */
	public int getEntryIndex(String name)
	{
		if (name == null)
			return -1;
		for (Entry entry : entries)
		{
			if (entry.name.equalsIgnoreCase(name))
				return entry.index;
		}
		return -1;
	}

	/** The type of the entry, or null when there is no such entry */
	public DataType getPreferredType(String category, String name)
	{
		int index = getEntryIndex(category, name);
		return (index < 0) ? null : entries.get(index).type;
	}

	/** A copy with the same entries at the same indices */
	public EnsembleHeaderDictionary createExactCopy()
	{
		EnsembleHeaderDictionary copy = new EnsembleHeaderDictionary();
		copy.entries.addAll(entries);
		return copy;
	}

	/** Makes this dictionary hold the same entries as the other */
	public void copyFrom(EnsembleHeaderDictionary other)
	{
		entries.clear();
		entries.addAll(other.entries);
	}
}
