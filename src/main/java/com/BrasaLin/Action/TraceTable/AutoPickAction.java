package com.BrasaLin.Action.TraceTable;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.FloatArrayWrapper;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.RefractionContext;

import java.util.TreeSet;

/**
 * Auto-picks the first breaks of every shot of the open project with the settings the picking menu keeps
 * (RefractionContext.getSettings): on each trace the first sample where the mean energy of the baseline window
 * after it reaches sensitivity / 1000 times the mean energy of the window before it (both windows in
 * microseconds). The picks (ms, EnsemblePickHelper.noPick where there is none) go into the Float trace-table
 * column of the project's first breaks, DelayTimeAutoPicker.PICK_NAME, made when missing.
 */
public class AutoPickAction extends ActionBase
{
	public AutoPickAction()
	{
		actionName = "Auto-pick first breaks";
		requiresProject = true;
		modifiesData = true;
		cancelable = true;
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getTraceTable();
			if (table == null)
				return false;
			double[] settings = context.getSettings();
			int column = table.column_append(DelayTimeAutoPicker.PICK_NAME, DataType.Float);
			TreeSet<Integer> shots = new TreeSet<Integer>();
			int shotColumn = table.column_indexOfColumn(Tools_Ensemble.shotIdName);
			for (long row = 0; shotColumn >= 0 && row < table.rowCount(); row++)
				shots.add(table.getInt(row, shotColumn));
			Ensemble ensemble = new Ensemble();
			int done = 0;
			for (int shot : shots)
			{
				if (cancelled)
					break;
				context.ensemble_Shot(ensemble, shot, true);
				for (int i = 0; i < ensemble.traceCount(); i++)
				{
					EnsembleTrace trace = ensemble.trace(i);
					table.putFloat(trace.id, column, trace.traceOkay() ? pick(trace.data(), settings[0] / 1000.0, settings[2] / 1000.0, settings[1] / 1000.0) : EnsemblePickHelper.noPick);
					if (!trace.hasData())
					{
						// its SEG-Y file is missing or cut short: the run fails, and says so
						hasError = true;
						errorMessage = "No samples for trace " + trace.id;
					}
				}
				monitor.setPercentDone(100.0 * ++done / shots.size());
			}
			table.saveCurrentSection();
			return !cancelled && !hasError;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}

	/** The time (ms) of the first sample where the energy ratio reaches the ratio, the windows in ms; noPick for none */
	public static float pick(FloatArrayWrapper data, double ratio, double after, double before)
	{
		float[] samples = data.cloneData();
		double interval = data.getSampleInterval();
		int nAfter = Math.max(1, (int) Math.round(after / interval));
		int nBefore = Math.max(1, (int) Math.round(before / interval));
		double[] energy = new double[samples.length + 1];
		for (int k = 0; k < samples.length; k++)
			energy[k + 1] = energy[k] + samples[k] * samples[k];
		for (int k = 1; k + nAfter <= samples.length; k++)
		{
			int n = Math.min(k, nBefore);
			double mean = (energy[k + nAfter] - energy[k]) / nAfter;
			double previous = (energy[k] - energy[k - n]) / n;
			if (mean > 0.0 && mean >= ratio * previous)
				return data.getFirstSampleCoord_WithShifts() + k * data.getSampleInterval();
		}
		return EnsemblePickHelper.noPick;
	}
}
