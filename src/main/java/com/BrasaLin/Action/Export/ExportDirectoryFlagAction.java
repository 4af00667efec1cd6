/*
 * Writes a project export in one pass: the shot and receiver tables use their own CSV export, then
 * the trace table is streamed row by row to a CSV with an added flag column. A missing path or a
 * closed project gives false, and a project without a trace table ends with success after the
 * first two files.
 */
package com.BrasaLin.Action.Export;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Windows.Shared.IProgressMonitor;
import com.BrasaLin.Action.ActionBase;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 * Exports a project (context, by default the open one) into the folder outputPath: its shot and receiver
 * tables as CSV files and its trace table as a CSV file whose last column flags each trace: 1 when its midpoint
 * lies in the selection polygon, 0 when not (every trace is flagged 1 without useFilter or without a polygon).
 */
public class ExportDirectoryFlagAction extends ActionBase
{
	public static final String SHOT_FILE = "shots.csv", RECEIVER_FILE = "receivers.csv", TRACE_FILE = "traces.csv", FLAG_COLUMN = "Selected";

	public RefractionContext context;
	public boolean useFilter = false;
	public FlowCounter selection;
	public String outputPath;

	public ExportDirectoryFlagAction()
	{
		actionName = "Export project folder";
		requiresProject = true;
		bufferSize = 512;
	}

	@Override
	public boolean execute(IProgressMonitor monitor)
	{
		try
		{
			RefractionContext project = (context != null) ? context : RefractionContext.getInstance();
			if (outputPath == null || !project.isProjectOpen())
				return false;
			new File(outputPath).mkdirs();
			project.shotTable().exportCSV(new File(outputPath, SHOT_FILE).getPath());
			project.receiverTable().exportCSV(new File(outputPath, RECEIVER_FILE).getPath());
			ITraceTable table = project.getTraceTable();
			if (table == null)
				return true;
			// Filtering needs useFilter, a selection and a valid polygon; without all three, every
			// trace is flagged 1.
			boolean filter = useFilter && selection != null && selection.isValid();
			// Under filtering, an index below zero for any of the four coordinate columns flags
			// every trace 0.
			int[] xy = { table.column_indexOfColumn(Tools_Ensemble.shotXName), table.column_indexOfColumn(Tools_Ensemble.shotYName),
					table.column_indexOfColumn(Tools_Ensemble.receiverXName), table.column_indexOfColumn(Tools_Ensemble.receiverYName) };
			try (BufferedWriter writer = new BufferedWriter(new FileWriter(new File(outputPath, TRACE_FILE))))
			{
				StringBuilder line = new StringBuilder();
				for (int column = 0; column < table.column_count(); column++)
					Table_Abstract.cell(line, table.column_name(column), column);
				writer.write(line + "," + FLAG_COLUMN);
				writer.newLine();
				for (long row = 0; row < table.rowCount(); row++)
				{
					line.setLength(0);
					for (int column = 0; column < table.column_count(); column++)
						Table_Abstract.cell(line, table.getString(row, column), column);
					writer.write(line + ",");
					// The midpoint is the mean of shot and receiver, so a shot at (100, 0) and a
					// receiver at (300, 40) test the point (200, 20).
					boolean inside = !filter || (xy[0] >= 0 && xy[1] >= 0 && xy[2] >= 0 && xy[3] >= 0 && selection.contains(
							0.5 * (table.getDouble(row, xy[0]) + table.getDouble(row, xy[2])), 0.5 * (table.getDouble(row, xy[1]) + table.getDouble(row, xy[3]))));
					writer.write(inside ? "1" : "0");
					writer.newLine();
					// Progress is reported every 20000 rows, starting at row 0; row 40000 of
					// 100000 gives 40%. An empty table never enters the loop, so there is no
					// division by zero.
					if (row % 20000 == 0)
						monitor.setPercentDone(100.0 * row / table.rowCount());
				}
			}
			return true;
		}
		catch (Exception e)
		{
			// A failure is recorded and also kept on the action, so the runner marks the action
			// failed; try-with-resources has already closed the writer.
			ExceptionMonitor.add(e);
			errorMessage = e.getMessage();
			hasError = true;
			return false;
		}
	}
}
