package com.BrasaLin.Action.QC;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Cleans the picks of the pick column shot by shot. The traces of a shot, in order of signed offset (negative
 * where the receiver lies at a smaller x, or at a smaller y where the shot's receivers spread further along y than x), are split
 * where neighbours lie more than the distance (parameter DISTANCE_KEY, m) apart. With useRange a pick that lies
 * more than rangeValue ms from the mean of its two neighbours in its part is removed (noPick); with the splice
 * (parameter SPLICE_ENABLED_KEY) a run of at most SPLICE_KEY traces without a pick between two picks of a part
 * gets picks interpolated by offset. The pick column is DelayTimeAutoPicker.PICK_NAME; a pick is a value above zero.
 */
public class PickAction extends ActionBase
{
	public static final String DISTANCE_KEY = "pick_distance_max", SPLICE_KEY = "pick_splice_max", SPLICE_ENABLED_KEY = "pick_splice";

	public boolean useRange = false;
	public double rangeValue = 150.0;

	public PickAction()
	{
		actionName = "Clean picks";
		requiresProject = true;
		modifiesData = true;
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			ITraceTable table = RefractionContext.getInstance().getTraceTable();
			if (table == null || !table.column_exists(DelayTimeAutoPicker.PICK_NAME))
				return false;
			double distance = parameters.double_get(DISTANCE_KEY, 100.0);
			int splice = parameters.bool_get(SPLICE_ENABLED_KEY, false) ? (int) parameters.double_get(SPLICE_KEY, 5.0) : 0;
			int pick = table.column_indexOfColumn(DelayTimeAutoPicker.PICK_NAME);
			int shot = table.column_indexOfColumn(Tools_Ensemble.shotIdName);
			int[] xy = { table.column_indexOfColumn(Tools_Ensemble.shotXName), table.column_indexOfColumn(Tools_Ensemble.shotYName),
					table.column_indexOfColumn(Tools_Ensemble.receiverXName), table.column_indexOfColumn(Tools_Ensemble.receiverYName) };
			if (shot < 0 || xy[0] < 0 || xy[1] < 0 || xy[2] < 0 || xy[3] < 0)
				return false;
			TreeMap<Integer, ArrayList<Long>> shots = new TreeMap<Integer, ArrayList<Long>>();
			for (long row = 0; row < table.rowCount(); row++)
				shots.computeIfAbsent(table.getInt(row, shot), k -> new ArrayList<Long>()).add(row);
			for (ArrayList<Long> rows : shots.values())
			{
				int n = rows.size();
				double[] distances = new double[n], dxs = new double[n], dys = new double[n];
				double spreadX = 0.0, spreadY = 0.0;
				for (int i = 0; i < n; i++)
				{
					long row = rows.get(i);
					dxs[i] = table.getDouble(row, xy[2]) - table.getDouble(row, xy[0]);
					dys[i] = table.getDouble(row, xy[3]) - table.getDouble(row, xy[1]);
					spreadX += Math.abs(dxs[i]);
					spreadY += Math.abs(dys[i]);
				}
				for (int i = 0; i < n; i++)
					distances[i] = Math.copySign(Math.hypot(dxs[i], dys[i]), (spreadX >= spreadY) ? dxs[i] : dys[i]);
				Integer[] order = new Integer[n];
				for (int i = 0; i < n; i++)
					order[i] = i;
				java.util.Arrays.sort(order, (a, b) -> Double.compare(distances[a], distances[b]));
				double[] offsets = new double[n];
				float[] picks = new float[n];
				for (int i = 0; i < n; i++)
				{
					offsets[i] = distances[order[i]];
					picks[i] = table.getFloat(rows.get(order[i]), pick);
				}
				clean(offsets, picks, distance, splice);
				for (int i = 0; i < n; i++)
					table.putFloat(rows.get(order[i]), pick, picks[i]);
			}
			table.saveCurrentSection();
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/** Cleans the picks of the traces at the offsets (in increasing order) in place */
	public void clean(double[] offsets, float[] picks, double distance, int splice)
	{
		int start = 0;
		for (int end = 1; end <= offsets.length; end++)
		{
			if (end < offsets.length && offsets[end] - offsets[end - 1] <= distance + 1e-6)
				continue;
			if (useRange)
			{
				float[] original = picks.clone();
				for (int i = start + 1; i < end - 1; i++)
				{
					if (original[i] > 0 && original[i - 1] > 0 && original[i + 1] > 0 && Math.abs(original[i] - 0.5 * (original[i - 1] + original[i + 1])) > rangeValue + 1e-3)
						picks[i] = EnsemblePickHelper.noPick;
				}
			}
			int last = -1;
			for (int i = start; i < end; i++)
			{
				if (!(picks[i] > 0))
					continue;
				if (last >= 0 && i - last - 1 >= 1 && i - last - 1 <= splice)
				{
					for (int k = last + 1; k < i; k++)
						picks[k] = (float) (picks[last] + (picks[i] - picks[last]) * (offsets[k] - offsets[last]) / Math.max(1e-9, offsets[i] - offsets[last]));
				}
				last = i;
			}
			start = end;
		}
	}
}
