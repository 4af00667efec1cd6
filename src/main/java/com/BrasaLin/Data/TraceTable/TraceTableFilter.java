package com.BrasaLin.Data.TraceTable;

import java.util.HashMap;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * Writes the values of one trace-table column (x) into another (y, usually a pick column) for the
 * traces that pass the range filters and the polygon tests: y = x + offset. An x value counts from
 * minValue up and, when maxValue is not negative, up to maxValue; the limits themselves count only
 * with includeEdges. clampValues keeps y inside the limits. With useLimit at most maxCount values
 * are written for each shot, the first ones in table order. Traces left out keep their y value.
 */
public class TraceTableFilter extends AbstractTraceScanner
{
	public boolean clampValues = false;
	/** Added to every value written (hides the trace offset of the base class, which this job does not use) */
	public float offset = 0.0f;

	protected int xColumn;
	protected int yColumn;
	protected boolean useLimit;
	protected int maxCount;
	protected boolean includeEdges;
	protected float maxValue;
	protected float minValue;
	protected HashMap<Integer, Integer> shotCounts = new HashMap<Integer, Integer>();

	public TraceTableFilter(ITraceTable table, String xName, String yName, boolean useLimit, int maxCount, boolean includeEdges, float maxValue, float minValue)
	{
		this.xColumn = table.column_indexOfColumn(xName);
		this.yColumn = table.column_indexOfColumn(yName);
		this.useLimit = useLimit;
		this.maxCount = maxCount;
		this.includeEdges = includeEdges;
		this.maxValue = maxValue;
		this.minValue = minValue;
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			if (xColumn < 0 || yColumn < 0)
				return;
			for (ColumnFilter filter : selectedFilters)
			{
				if (!filter.inRange)
					return;
			}
			if ((polygonShotTest && !inPolygonShot) || (polygonReceiverTest && !inPolygonReceiver) || (polygonCmpTest && !inPolygonRawData))
				return;

			float value = rawTable.getFloat(rowIndex, xColumn);
			if (value < minValue || (value == minValue && !includeEdges))
				return;
			if (maxValue >= 0.0f && (value > maxValue || (value == maxValue && !includeEdges)))
				return;
			if (useLimit && maxCount >= 1)
			{
				int used = shotCounts.getOrDefault(shotId, 0);
				if (used >= maxCount)
					return;
				shotCounts.put(shotId, used + 1);
			}

			float result = value + offset;
			if (clampValues)
			{
				result = Math.max(result, minValue);
				if (maxValue >= 0.0f)
					result = Math.min(result, maxValue);
			}
			rawTable.putFloat(rowIndex, yColumn, result);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			throw e;
		}
	}

	@Override
	public void finish() throws Exception
	{
		shotCounts.clear();
	}
}
