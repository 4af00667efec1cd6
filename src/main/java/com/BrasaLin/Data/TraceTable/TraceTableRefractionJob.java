package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.ITraceTableScannerMonitor;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * Delay times of the traces on the project's grid: setup bins, at each trace's midpoint, its pick (ms, in the
 * pick column; none at or below zero) less the time of its offset at the velocity (m/s), for the traces up to
 * the maximum offset. The grid's values may then be changed; finish writes each trace's value of the grid at
 * its midpoint into the output column (a Float column, added when missing).
 */
public class TraceTableRefractionJob extends AbstractTraceScanner
{
	protected int pickColumn;
	protected String outputName;
	protected int outputColumn = -1;
	protected double velocity;
	protected double maximumOffset;
	protected BinningGrid grid;
	protected ITraceTableScannerMonitor monitor;
	protected boolean scanning = false;
	protected boolean writing = false;

	/** settings: the vector (RefractionContext.createVector) of the job; not read */
	public TraceTableRefractionJob(ITraceTable table, String pickName, String outputName, double velocity, double maximumOffset, double[] settings)
	{
		this.pickColumn = table.column_indexOfColumn(pickName);
		this.outputName = outputName;
		this.velocity = velocity;
		this.maximumOffset = maximumOffset;
		this.grid = RefractionContext.getInstance().createGrid();
	}

	/** Bins the delay times of the table's traces (count: see AbstractTraceScanner.scanRows) */
	public void setup(ITraceTable table, ITraceTableScannerMonitor monitor, boolean count) throws Exception
	{
		this.monitor = monitor;
		scanning = true;
		writing = false;
		try
		{
			scanRows(table, monitor, count);
		}
		finally
		{
			scanning = false;
		}
	}

	public BinningGrid getGrid()
	{
		return grid;
	}

	@Override
	public void processRow() throws Exception
	{
		if (writing)
		{
			float value = grid.valueAt(cmp_x, cmp_y);
			if (!Float.isNaN(value))
				rawTable.putFloat(rowIndex, outputColumn, value);
			return;
		}
		if (pickColumn < 0 || offset > maximumOffset)
			return;
		float pick = rawTable.getFloat(rowIndex, pickColumn);
		if (pick > 0.0f)
			grid.addSample(cmp_x, cmp_y, (float) (pick - 1000.0 * offset / velocity), 1.0f);
	}

	/** After setup, writes the grid's values into the output column (the scans' own ends do nothing) */
	@Override
	public void finish() throws Exception
	{
		if (scanning || rawTable == null)
			return;
		try
		{
			outputColumn = rawTable.column_exists(outputName) ? rawTable.column_indexOfColumn(outputName) : rawTable.column_append(outputName, DataType.Float);
			scanning = true;
			writing = true;
			scanRows(rawTable, monitor, false);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		finally
		{
			scanning = false;
			writing = false;
		}
	}
}
