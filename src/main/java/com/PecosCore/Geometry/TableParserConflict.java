package com.PecosCore.Geometry;

import java.util.ArrayList;

/**
 * A point that traces describe differently: its key, the table row that holds it, how many traces
 * disagreed with that row, the id of the first of them, and the columns that differ.
 */
public class TableParserConflict
{
	/** One column that differs: its name and the largest difference seen */
	public static class ConflictColumn
	{
		public String a;
		public double b;

		public ConflictColumn(String name, double difference)
		{
			a = name;
			b = difference;
		}
	}

	/** The key of the point */
	public int a;

	/** The table row of the point */
	public int c;

	/** The number of traces that disagreed with the row */
	public int d;

	/** The id of the first trace that disagreed */
	public int e;

	/** The columns that differ */
	public ArrayList<ConflictColumn> f = new ArrayList<ConflictColumn>();

	public TableParserConflict(int key, int row, int traceId)
	{
		a = key;
		c = row;
		e = traceId;
	}

	/** Records a difference in the column, keeping the largest per column */
	public void addDifference(String column, double difference)
	{
		for (ConflictColumn known : f)
		{
			if (known.a.equalsIgnoreCase(column))
			{
				known.b = Math.max(known.b, difference);
				return;
			}
		}
		f.add(new ConflictColumn(column, difference));
	}
}
