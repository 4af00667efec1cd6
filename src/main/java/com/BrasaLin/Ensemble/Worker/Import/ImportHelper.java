package com.BrasaLin.Ensemble.Worker.Import;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge_Wrapper;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Ensemble.Worker.EnsembleWorker_Base;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.TreeMap;

import javax.swing.JComponent;

/**
 * The source worker of a processing sequence that reads the project's trace table: one ensemble per shot
 * (the traces of each value of the shot ID column, in increasing order), or blocks of traces in table order.
 * Each trace's id is its row and its header the row's values.
 */
public class ImportHelper extends EnsembleWorker_Base
{
	public enum ImportMode
	{
		Shot,
		Sequential
	}

	/** The traces of one sequential ensemble */
	public static final int blockSize = 1000;

	protected static final String modeKey = "mode";

	protected ITraceTable table = null;
	protected TreeMap<Integer, ArrayList<Integer>> shotRows = new TreeMap<Integer, ArrayList<Integer>>();
	protected ArrayList<Integer> shots = new ArrayList<Integer>();
	protected int shotIndex = 0;
	protected long nextRow = 0;
	protected long rowsRead = 0;
	protected Ensemble ensembleBuffer = new Ensemble();

	public ImportHelper()
	{
		displayName = "Import";
		category = "Import";
		isSource = true;
	}

	/** Guard holder (obfuscation leftover) the SEG-Y import workers test: null on the normal path */
	public static RefractionContext[] getContexts()
	{
		return null;
	}

	public void setMode(ImportMode mode)
	{
		parameters.string_put(modeKey, mode.name());
	}

	protected ImportMode getMode()
	{
		return ImportMode.Sequential.name().equals(parameters.string_get(modeKey, ImportMode.Shot.name())) ? ImportMode.Sequential : ImportMode.Shot;
	}

	@Override
	public String uniqueID()
	{
		return "ImportHelper";
	}

	@Override
	public boolean prepareSource()
	{
		try
		{
			TraceTable_Huge_Wrapper source = RefractionContext.getInstance().getTraceSource();
			table = (source == null) ? null : source.traceTable();
			shotRows.clear();
			shotIndex = 0;
			nextRow = 0;
			rowsRead = 0;
			if (table == null)
				return false;
			if (getMode() == ImportMode.Shot)
			{
				int column = table.column_indexOfColumn(Tools_Ensemble.shotIdName);
				if (column < 0)
					return false;
				for (long row = 0; row < table.rowCount(); row++)
					shotRows.computeIfAbsent(table.getInt(row, column), k -> new ArrayList<Integer>()).add((int) row);
				shots = new ArrayList<Integer>(shotRows.keySet());
			}
			return table.rowCount() > 0;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	/** Reads the next ensemble; false when every trace has been read */
	@Override
	public boolean hasMoreEnsembles()
	{
		try
		{
			ensembleBuffer = new Ensemble();
			if (table == null)
				return false;
			if (getMode() == ImportMode.Shot)
			{
				if (shotIndex >= shots.size())
					return false;
				for (int row : shotRows.get(shots.get(shotIndex++)))
					ensembleBuffer.addTrace().id = row;
			}
			else
			{
				if (nextRow >= table.rowCount())
					return false;
				for (; nextRow < table.rowCount() && ensembleBuffer.traceCount() < blockSize; nextRow++)
					ensembleBuffer.addTrace().id = (int) nextRow;
			}
			table.fillEnsembleHeaders(ensembleBuffer);
			rowsRead += ensembleBuffer.traceCount();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return false;
		}
	}

	@Override
	public Ensemble nextEnsemble()
	{
		return ensembleBuffer;
	}

	@Override
	public double percentDone()
	{
		return (table == null || table.rowCount() < 1) ? 0.0 : 100.0 * rowsRead / table.rowCount();
	}

	@Override
	public boolean hasEditorWidget()
	{
		return false;
	}

	@Override
	public JComponent editorWidget() throws Exception
	{
		return null;
	}

	@Override
	public void getParametersFromWidget()
	{
	}

	@Override
	public void reloadEditorWidgetFromParams()
	{
	}

	@Override
	protected void work(Ensemble ensemble) throws Exception
	{
	}

	@Override
	public int outputCount()
	{
		return 1;
	}

	@Override
	public boolean outputValid(int index) throws Exception
	{
		return index == 0;
	}

	@Override
	public String outputName(int index) throws Exception
	{
		return (index == 0) ? displayName : null;
	}

	@Override
	public Ensemble output(int index) throws Exception
	{
		return (index == 0) ? ensembleBuffer : null;
	}
}
