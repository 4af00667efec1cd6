package com.BrasaLin.Action.QC;

import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.TreeMap;

/**
 * Pick QC export: for every shot of the trace table a line of its shot ID, trace count, pick count and
 * earliest and latest pick (ms) of the pick column DelayTimeAutoPicker.PICK_NAME (a pick is a value above zero),
 * written to QC_FILE in the project folder.
 */
public class QcAction extends ActionBase
{
	public static final String QC_FILE = "pick_qc.txt";

	public QcAction()
	{
		actionName = "Pick QC export";
		requiresProject = true;
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			ITraceTable table = context.getTraceTable();
			if (table == null || !table.column_exists(DelayTimeAutoPicker.PICK_NAME))
				return false;
			int pickColumn = table.column_indexOfColumn(DelayTimeAutoPicker.PICK_NAME);
			int shotColumn = table.column_indexOfColumn(Tools_Ensemble.shotIdName);
			TreeMap<Integer, double[]> shots = new TreeMap<Integer, double[]>();
			for (long row = 0; shotColumn >= 0 && row < table.rowCount(); row++)
			{
				double[] stats = shots.computeIfAbsent(table.getInt(row, shotColumn), k -> new double[] { 0, 0, Double.MAX_VALUE, -Double.MAX_VALUE });
				float pick = table.getFloat(row, pickColumn);
				stats[0]++;
				if (pick <= 0.0f)
					continue;
				stats[1]++;
				stats[2] = Math.min(stats[2], pick);
				stats[3] = Math.max(stats[3], pick);
			}
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(context.projectPath() + QC_FILE)))
			{
				for (int shot : shots.keySet())
				{
					double[] stats = shots.get(shot);
					writer.write(shot + " " + (int) stats[0] + " " + (int) stats[1] + " " + ((stats[1] > 0) ? stats[2] + " " + stats[3] : "- -"));
					writer.newLine();
				}
			}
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
}
