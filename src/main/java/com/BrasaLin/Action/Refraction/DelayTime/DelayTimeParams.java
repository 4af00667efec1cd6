package com.BrasaLin.Action.Refraction.DelayTime;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Map.HashMap_Integer;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;

import java.util.Arrays;

/**
 * The converted-wave delay-time run. For each refractor layer of the project's calculator it fits the time terms of
 * the shots and receivers to the picks of that layer (pick time = shot term + receiver term + |offset| / velocity, in
 * ms, the velocity the mean of the two stations' Pecos.getColNameVel(layer)) by damped sweeps, and keeps them in the
 * Pecos.getConvWave_DT(layer) columns of the shot and receiver tables and the project database. The picks are the
 * trace table column that options names (PICK_KEY); options also give the number of sweeps (SWEEP_KEY). Picks beyond
 * maxOffset (useMaxOffset) are left out, and after the first sweep those whose residual passes threshold
 * (useThreshold). Columns that exist are kept unless overwrite. displayResults tells the displays of the new columns;
 * autoAccept is the caller's leave to take the result unreviewed, and the run always takes it.
 */
public class DelayTimeParams extends ActionBase
{
	public static final String PICK_KEY = "pick_column";
	public static final String SWEEP_KEY = "sweeps";

	public ParameterTree options = new ParameterTree();
	public boolean useMaxOffset = false;
	public double maxOffset = 200.0;
	public boolean autoAccept = false;
	public boolean useThreshold = false;
	public double threshold = 100.0;
	public boolean displayResults = true;
	public boolean overwrite = false;

	public DelayTimeParams()
	{
		actionName = "Converted-wave delay times";
		requiresProject = true;
		requiresData = true;
		modifiesData = true;
		cancelable = true;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable traces = context.getTraceTable();
			if (traces == null)
				throw new Exception("The project has no traces");
			int pick = traces.column_indexOfColumn(options.string_get(PICK_KEY, null));
			int shot = traces.column_indexOfColumn(Tools_Ensemble.shotIdName);
			int receiver = traces.column_indexOfColumn(Tools_Ensemble.receiverIdName);
			int offset = traces.column_indexOfColumn(Tools_Ensemble.offsetName);
			if (pick < 0 || shot < 0 || receiver < 0 || offset < 0)
				throw new Exception("The traces have no pick, shot, receiver or offset column");
			DelayTimeCalculator layers = context.calculator();
			int sweeps = Math.max(1, options.int_get(SWEEP_KEY, 10));
			for (int layer = 1; layer <= layers.count() && !cancelled; layer++)
			{
				monitor.setPercentDone(100.0 * (layer - 1) / layers.count());
				Table_Abstract shots = context.shotTable(), receivers = context.receiverTable();
				HashMap_Integer shotRows = context.getShotMap(), receiverRows = context.getReceiverMap();
				int shotVelocity = shots.column_indexOfColumn(Pecos.getColNameVel(layer));
				int receiverVelocity = receivers.column_indexOfColumn(Pecos.getColNameVel(layer));
				if (shotVelocity < 0 || receiverVelocity < 0)
					continue;

				// the picks of the layer, less their offset times
				int count = 0;
				int[] shotOf = new int[(int) traces.rowCount()], receiverOf = new int[shotOf.length];
				double[] reduced = new double[shotOf.length];
				for (long row = 0; row < traces.rowCount(); row++)
				{
					double distance = Math.abs(traces.getFloat(row, offset));
					float time = traces.getFloat(row, pick);
					int s = traces.getInt(row, shot), r = traces.getInt(row, receiver);
					if (time <= 0.0f || layers.getLayer(0.0, 0.0, distance) != layer || (useMaxOffset && distance > maxOffset)
						|| !shotRows.containsKey(s) || !receiverRows.containsKey(r))
						continue;
					shotOf[count] = shotRows.get(s);
					receiverOf[count] = receiverRows.get(r);
					double velocity = 0.5 * (shots.getDouble(shotOf[count], shotVelocity) + receivers.getDouble(receiverOf[count], receiverVelocity));
					if (velocity <= 0.0)
						continue;
					reduced[count++] = time - 1000.0 * distance / velocity;
				}

				// damped sweeps: each station takes half the mean residual of its picks
				double[] shotTerms = new double[shots.row_count()], receiverTerms = new double[receivers.row_count()];
				int[] shotCounts = new int[shotTerms.length], receiverCounts = new int[receiverTerms.length];
				for (int sweep = 0; sweep < sweeps; sweep++)
				{
					double[] shotSums = new double[shotTerms.length], receiverSums = new double[receiverTerms.length];
					Arrays.fill(shotCounts, 0);
					Arrays.fill(receiverCounts, 0);
					for (int i = 0; i < count; i++)
					{
						double residual = reduced[i] - shotTerms[shotOf[i]] - receiverTerms[receiverOf[i]];
						if (useThreshold && sweep > 0 && Math.abs(residual) > threshold)
							continue;
						shotSums[shotOf[i]] += residual;
						shotCounts[shotOf[i]]++;
						receiverSums[receiverOf[i]] += residual;
						receiverCounts[receiverOf[i]]++;
					}
					for (int i = 0; i < shotTerms.length; i++)
						shotTerms[i] += (shotCounts[i] > 0) ? 0.5 * shotSums[i] / shotCounts[i] : 0.0;
					for (int i = 0; i < receiverTerms.length; i++)
						receiverTerms[i] += (receiverCounts[i] > 0) ? 0.5 * receiverSums[i] / receiverCounts[i] : 0.0;
				}
				store(context, shots, Pecos.getConvWave_DT(layer), shotTerms);
				store(context, receivers, Pecos.getConvWave_DT(layer), receiverTerms);
			}
			if (displayResults)
				context.notifyDataChanged();
			return !cancelled;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/** Puts the values into the table's Double column of that name (made when missing, kept unless overwrite) and the project database */
	protected void store(RefractionContext context, Table_Abstract table, String name, double[] values) throws Exception
	{
		if (table.column_exists(name) && !overwrite)
			return;
		int column = table.column_exists(name) ? table.column_indexOfColumn(name) : table.column_append(name, DataType.Double);
		for (int row = 0; row < values.length; row++)
			table.putDouble(row, column, values[row]);
		if (context.getDatabase() != null)
			context.getDatabase().updateRows(table, name);
	}
}
