package com.PecosCore.Ensemble;

import java.awt.Color;
import java.util.ArrayList;

import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;

/**
 * The picks that a display of an ensemble draws on its traces: for each, the header entry (by name)
 * that holds the pick times, with the colour, size and symbol to draw them with; and the names of the
 * picks the ensemble requires.
 */
public class EnsembleFirstBreakPickPlotData
{
	/** One drawn pick */
	public static class Entry
	{
		public final String name;
		public final Color color;
		public final int size;
		public final Java2D_PointSymbol symbol;

		public Entry(String name, Color color, int size, Java2D_PointSymbol symbol)
		{
			this.name = name;
			this.color = color;
			this.size = size;
			this.symbol = symbol;
		}
	}

	public final ArrayList<Entry> entries = new ArrayList<Entry>();
	public final ArrayList<String> requiredPicks = new ArrayList<String>();

	public EnsembleFirstBreakPickPlotData()
	{
	}

	/** Drops every drawn pick */
	public void clear()
	{
		entries.clear();
	}

	/** Draws the pick of that name with the symbol; a pick of that name already there is replaced. A null name adds nothing */
	public void add(String name, Color color, int size, Java2D_PointSymbol symbol)
	{
		if (name == null)
			return;
		entries.removeIf(entry -> entry.name.equals(name));
		entries.add(new Entry(name, color, size, symbol));
	}

	/** Marks the pick of that name as required; a null name marks nothing */
	public void addRequiredPick(String name)
	{
		if (name != null && !requiredPicks.contains(name))
			requiredPicks.add(name);
	}

	public void clearRequiredList()
	{
		requiredPicks.clear();
	}

	/** Makes this hold the same picks as the other */
	public void copyFrom(EnsembleFirstBreakPickPlotData other)
	{
		entries.clear();
		entries.addAll(other.entries);
		requiredPicks.clear();
		requiredPicks.addAll(other.requiredPicks);
	}
}
