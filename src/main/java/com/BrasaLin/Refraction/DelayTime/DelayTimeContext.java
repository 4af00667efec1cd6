package com.BrasaLin.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.History;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The delay-time state of the open project: its refractor layers (the calculator, kept in the project folder),
 * the station columns of the solution (per layer Pecos.getColNameVel and getColNameDT of the shot and receiver
 * tables), a correction grid per layer that the layer solve fills from pick residuals, and its history.
 */
public class DelayTimeContext
{
	/** The station columns of the solution as trace headers: "Shot" or "Receiver" followed by the column name */
	public class Columns
	{
		/** The number of layers (1 on) whose velocity and delay-time columns both station tables have */
		public int size()
		{
			int size = 0;
			for (int layer = 1; layer < Ensemble.layerCount; layer++)
			{
				if (hasColumns(project().shotTable(), layer) && hasColumns(project().receiverTable(), layer))
					size++;
			}
			return size;
		}

		/** Copies each trace's shot and receiver values of the columns into its headers (trace group) */
		public void prepare(Ensemble ensemble)
		{
			RefractionContext project = project();
			copy(ensemble, SHOT, Tools_Ensemble.shotIdName, project.shotTable(), project.getShotMap());
			copy(ensemble, RECEIVER, Tools_Ensemble.receiverIdName, project.receiverTable(), project.getReceiverMap());
		}

		protected boolean hasColumns(Table_Abstract table, int layer)
		{
			return table.column_exists(Pecos.getColNameVel(layer)) && table.column_exists(Pecos.getColNameDT(layer));
		}

		protected void copy(Ensemble ensemble, String prefix, String idName, Table_Abstract table, HashMap_Integer map)
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			String group = EnsembleHeaderDictionary.traceGroup;
			int idKey = dictionary.getEntryIndex(group, idName);
			for (int layer = 0; idKey >= 0 && layer < Ensemble.layerCount; layer++)
			{
				for (String name : new String[] { Pecos.getColNameVel(layer), Pecos.getColNameDT(layer) })
				{
					int column = table.column_indexOfColumn(name);
					if (column < 0)
						continue;
					int key = dictionary.addEntry(group, prefix + name, DataType.Float);
					for (int i = 0; i < ensemble.traceCount(); i++)
					{
						EnsembleTraceHeader header = ensemble.trace(i).header();
						int station = header.getInt(idKey);
						header.putFloat(key, map.containsKey(station) ? table.getFloat(map.get(station), column) : 0.0f);
					}
				}
			}
		}
	}

	/** Guard flags (obfuscation leftovers): the normal path needs primaryFlag() != 0 and secondaryFlag() == 0 */
	public static int primaryFlag()
	{
		return 1;
	}

	public static int secondaryFlag()
	{
		return 0;
	}

	/** The delay-time state kept in the project folder (with a trailing separator); null for no project */
	public DelayTimeContext(String projectFolder)
	{
		this.projectFolder = projectFolder;
		if (projectFolder != null)
			calculator.load(projectFolder + CALCULATOR_FILE);
		history = new History((projectFolder == null) ? null : projectFolder + HISTORY_FILE);
	}

	public DelayTimeCalculator getCalculator()
	{
		return calculator;
	}

	/** Takes over the layers of the other calculator and keeps them in the project */
	public void apply(DelayTimeCalculator other)
	{
		calculator.setStartOffsets(other.startOffsets);
		if (projectFolder != null)
			calculator.save(projectFolder + CALCULATOR_FILE);
	}

	public Columns getColumns()
	{
		return columns;
	}

	/**
	 * Writes the solution into the ensemble's trace headers: the layer of each trace (LAYER_NAME), the station
	 * columns (see Columns.prepare), the modelled first-break time in ms (MODEL_TIME_NAME: offset over the mean
	 * of the shot and receiver velocities of the layer, plus their delay times; 0 where either has no velocity), the uphole term (DelayModeKind)
	 * and the depth term (DelayKindSetting)
	 */
	public void apply(Ensemble ensemble, boolean layers, boolean stations, boolean modelTimes, boolean uphole, boolean depth)
	{
		if (layers || modelTimes)
			calculator.writeHeader(ensemble, LAYER_NAME);
		if (stations || modelTimes)
			columns.prepare(ensemble);
		if (modelTimes)
		{
			EnsembleHeaderDictionary dictionary = ensemble.dictionary();
			String group = EnsembleHeaderDictionary.traceGroup;
			int layerKey = dictionary.getEntryIndex(group, LAYER_NAME);
			int offsetKey = Tools_Ensemble.offsetIndex(ensemble);
			int timeKey = dictionary.addEntry(group, MODEL_TIME_NAME, DataType.Float);
			for (int i = 0; i < ensemble.traceCount(); i++)
			{
				EnsembleTraceHeader header = ensemble.trace(i).header();
				int layer = header.getInt(layerKey);
				double shotVelocity = header.getDouble(dictionary.getEntryIndex(group, SHOT + Pecos.getColNameVel(layer)));
				double receiverVelocity = header.getDouble(dictionary.getEntryIndex(group, RECEIVER + Pecos.getColNameVel(layer)));
				double velocity = 0.5 * (shotVelocity + receiverVelocity);
				double delays = header.getDouble(dictionary.getEntryIndex(group, SHOT + Pecos.getColNameDT(layer)))
					+ header.getDouble(dictionary.getEntryIndex(group, RECEIVER + Pecos.getColNameDT(layer)));
				header.putFloat(timeKey, (shotVelocity > 0.0 && receiverVelocity > 0.0) ? (float) (1000.0 * Math.abs(header.getDouble(offsetKey)) / velocity + delays) : 0.0f);
			}
		}
		if (uphole)
			DelayModeKind.getInstance().apply(ensemble);
		if (depth)
			DelayKindSetting.getInstance().apply(ensemble);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////////
	// Layer solve: pick residuals to a correction grid per layer
	///////////////////////////////////////////////////////////////////////////////////////////////////
	/** In scale mode finish adds the corrections to the stations' delay times; otherwise it keeps them only */
	public void setScaleMode(boolean scale)
	{
		scaleMode = scale;
	}

	/** Empties the layer's corrections */
	public void resetLayer(int layer)
	{
		grids[layer] = project().createGrid();
	}

	/**
	 * Adds a pick residual (ms) of the layer, clipped to plus or minus the limit, half at the shot and half at
	 * the receiver location
	 *
	 * @return the size of the residual taken
	 */
	public float addObservation(int layer, double shotX, double shotY, double receiverX, double receiverY, float residual, float limit)
	{
		if (grids[layer] == null)
			resetLayer(layer);
		float taken = Math.max(-limit, Math.min(limit, residual));
		grids[layer].addSample(shotX, shotY, 0.5f * taken, 1.0f);
		grids[layer].addSample(receiverX, receiverY, 0.5f * taken, 1.0f);
		return Math.abs(taken);
	}

	/** Gives the empty bins of the layer values from the bins within the radius (in bins), and clips them to plus or minus the limit */
	public void solveLayer(int layer, float radius, float limit)
	{
		if (grids[layer] == null)
			return;
		grids[layer].interpolate((int) radius);
		for (float[] row : grids[layer].getValues())
		{
			for (int j = 0; j < row.length; j++)
				row[j] = Math.max(-limit, Math.min(limit, row[j]));
		}
	}

	/** The layer's corrections (null before any); the layer keeps one set of values, which every name gives */
	public BinningGrid getLayerValues(int layer, String name)
	{
		return grids[layer];
	}

	/**
	 * In scale mode, adds each layer's corrections at the stations (columns X and Y) to their delay times and saves
	 * them, also in the station model last made, so that its next pass starts from them
	 */
	public void finish()
	{
		try
		{
			RefractionContext project = project();
			for (int layer = 1; scaleMode && layer < grids.length; layer++)
			{
				if (grids[layer] == null)
					continue;
				for (Table_Abstract table : new Table_Abstract[] { project.shotTable(), project.receiverTable() })
				{
					int x = table.column_indexOfColumn(X_COLUMN);
					int y = table.column_indexOfColumn(Y_COLUMN);
					int dt = table.column_indexOfColumn(Pecos.getColNameDT(layer));
					if (x < 0 || y < 0 || dt < 0)
						continue;
					for (int row = 0; row < table.row_count(); row++)
					{
						float correction = grids[layer].valueAt(table.getDouble(row, x), table.getDouble(row, y));
						if (!Float.isNaN(correction))
						{
							table.putDouble(row, dt, table.getDouble(row, dt) + correction);
							if (stations != null)
								stations.addDelayTime(table, table.getInt(row, 0), layer, correction);
						}
					}
					project.getDatabase().updateRows(table, Pecos.getColNameDT(layer));
				}
			}
			if (scaleMode)
				project.notifyDataChanged();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public History getHistory()
	{
		return history;
	}

	protected RefractionContext project()
	{
		return RefractionContext.getInstance();
	}

	public static final String LAYER_NAME = "DelayTimeLayer";
	public static final String MODEL_TIME_NAME = "DelayTimeModelTime";
	protected static final String SHOT = Tools_Ensemble.shotPrefix;
	protected static final String RECEIVER = Tools_Ensemble.receiverPrefix;
	protected static final String X_COLUMN = "X";
	protected static final String Y_COLUMN = "Y";
	protected static final String CALCULATOR_FILE = "delaytime_layers.xml";
	protected static final String HISTORY_FILE = "delaytime_history.txt";

	protected final String projectFolder;
	protected final DelayTimeCalculator calculator = new DelayTimeCalculator();
	protected final Columns columns = new Columns();
	protected final BinningGrid[] grids = new BinningGrid[Ensemble.layerCount];
	protected final History history;
	protected boolean scaleMode;
	/** The station model that the delay-time actions refine (the last made) */
	protected DelayTimeStationModel stations;
}
