package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;

/**
 * The delay time of each trace on its own (TraceTableRefractionJob bins them): for the traces up to the maximum
 * offset with a time (ms) above zero in the source column, that time less the time of the offset at the
 * velocity (m/s), written into the output column (a Float column, added when missing).
 */
public class TraceBuilder extends AbstractTraceScanner
{
	protected int sourceColumn;
	protected int outputColumn;
	protected double velocity;
	protected double maximumOffset;

	/** settings: the vector (RefractionContext.createVector) of the job; not read */
	public TraceBuilder(ITraceTable table, String sourceName, String outputName, double velocity, double maximumOffset, double[] settings)
	{
		this.sourceColumn = table.column_indexOfColumn(sourceName);
		this.outputColumn = table.column_exists(outputName) ? table.column_indexOfColumn(outputName) : table.column_append(outputName, DataType.Float);
		this.velocity = velocity;
		this.maximumOffset = maximumOffset;
	}

	public void run(ITraceTable table, ITraceTableScannerMonitor monitor)
	{
		try
		{
			scan(table, monitor);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public void processRow() throws Exception
	{
		if (sourceColumn < 0 || outputColumn < 0 || offset > maximumOffset)
			return;
		float time = rawTable.getFloat(rowIndex, sourceColumn);
		if (time > 0.0f)
			rawTable.putFloat(rowIndex, outputColumn, (float) (time - 1000.0 * offset / velocity));
	}

	@Override
	public void finish() throws Exception
	{
	}
}
