package com.BrasaLin.Data.TraceTable;

import java.util.TreeMap;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * Counts the traces of a trace table by kind: with includeSamples those with a pick in the named
 * column (a value not below zero), with includeHidden those of a switched-off shot or receiver, with
 * includeDelays those that the delay-time model puts into a refractor (layer 1 up); when none of these
 * is chosen every trace counts. count is the number of traces counted; includeSummary prints how
 * many of them fall into each layer.
 */
public class TraceScanner extends AbstractTraceScanner
{
	public boolean includeSummary = false;
	public boolean includeDelays = false;
	public boolean includeSamples = false;
	public boolean includeHidden = false;
	public long count = 0;

	protected int pickColumn;
	protected TreeMap<Integer, Long> layerCounts = new TreeMap<Integer, Long>();

	public TraceScanner(ITraceTable table, String columnName)
	{
		this.pickColumn = table.column_indexOfColumn(columnName);
	}

	@Override
	public void processRow() throws Exception
	{
		try
		{
			boolean counted = !includeSamples && !includeHidden && !includeDelays;
			if (includeSamples && pickColumn >= 0 && rawTable.getFloat(rowIndex, pickColumn) >= 0.0f)
				counted = true;
			if (includeHidden && (!shotActive || !receiverActive))
				counted = true;
			if (includeDelays && layer >= 1)
				counted = true;
			if (!counted)
				return;
			count++;
			layerCounts.merge(layer, 1L, Long::sum);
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
		if (!includeSummary)
			return;
		for (Integer key : layerCounts.keySet())
			System.out.println("layer " + key + ": " + layerCounts.get(key) + " traces");
	}
}
