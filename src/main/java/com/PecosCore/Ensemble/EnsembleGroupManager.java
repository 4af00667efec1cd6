package com.PecosCore.Ensemble;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Splits an ensemble into groups of traces. Each group is an ensemble of the parent's own traces (not
 * copies) sharing the parent's dictionary, so that work on a group's traces is work on the parent's.
 */
public class EnsembleGroupManager
{
	/** One group: its value and its traces */
	public static class GroupInfo
	{
		public int groupValue;
		public Ensemble ensemble;

		public GroupInfo(int groupValue, Ensemble ensemble)
		{
			this.groupValue = groupValue;
			this.ensemble = ensemble;
		}
	}

	public ArrayList<GroupInfo> groups = new ArrayList<GroupInfo>();
	protected Ensemble parent = null;

	public EnsembleGroupManager()
	{
	}

	public void setParentEnsemble(Ensemble parent)
	{
		this.parent = parent;
		groups.clear();
	}

	/** One group (value 0) holding every trace */
	public void prepareNoGrouping()
	{
		groups.clear();
		if (parent == null)
			return;
		GroupInfo group = newGroup(0);
		for (int i = 0; i < parent.traceCount(); i++)
			group.ensemble.addTrace(parent.trace(i));
	}

	/** Groups of count consecutive traces (the last may be shorter), valued 0, 1, ... */
	public void prepareGroupsBasedOnCount(int count)
	{
		groups.clear();
		if (parent == null)
			return;
		int size = Math.max(1, count);
		for (int i = 0; i < parent.traceCount(); i++)
		{
			if (i % size == 0)
				newGroup(i / size);
			groups.get(groups.size() - 1).ensemble.addTrace(parent.trace(i));
		}
	}

	/** One group for each value of the integer header entry, in increasing value; without the entry, no groups */
	public void prepareGroupsBasedOnInteger(String group, String name)
	{
		groups.clear();
		if (parent == null)
			return;
		int key = parent.dictionary().getEntryIndex(group, name);
		if (key < 0)
			return;
		TreeMap<Integer, GroupInfo> byValue = new TreeMap<Integer, GroupInfo>();
		for (int i = 0; i < parent.traceCount(); i++)
		{
			int value = parent.trace(i).header().getInt(key);
			GroupInfo info = byValue.get(value);
			if (info == null)
			{
				info = new GroupInfo(value, new Ensemble(parent.dictionary()));
				byValue.put(value, info);
			}
			info.ensemble.addTrace(parent.trace(i));
		}
		groups.addAll(byValue.values());
	}

	protected GroupInfo newGroup(int value)
	{
		GroupInfo info = new GroupInfo(value, new Ensemble(parent.dictionary()));
		groups.add(info);
		return info;
	}
}
