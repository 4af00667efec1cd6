package com.BrasaLin.Action.Refraction.DelayTime;

import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.RefractionContext;

import java.io.PrintWriter;
import java.util.TreeMap;

/**
 * The data of the velocity grids per line (DelayTimeGridBuilder), taken from the project open when load runs
 * (when the class is first used, and as each build starts): its trace table with the columns of the line number, the reject flag, the
 * first-break time (ms), the offset, the inline and the crossline; the number of lines (the largest line
 * number); a grid over the project's grid for the line being built; and the grids of the lines, kept in the
 * project folder as text files.
 */
public class DelayTimeData
{
	/** Grids by line number, saved to a text file in the project folder: a line "line inline crossline value" a bin */
	public static class LineGrids
	{
		public LineGrids(String fileName)
		{
			this.fileName = fileName;
		}

		/** Keeps a copy of the grid as the line's */
		public void setGrid(BinningGrid grid, int line)
		{
			grids.put(line, grid.clone());
		}

		/** Takes the bins that the grids' gap filling gave values as data (see BinningGrid.update) */
		public void update()
		{
			for (BinningGrid grid : grids.values())
				grid.update();
		}

		/** Writes the grids to the file in the project folder */
		public void save() throws Exception
		{
			try (PrintWriter writer = new PrintWriter(RefractionContext.getInstance().projectPath() + fileName))
			{
				for (int line : grids.keySet())
				{
					BinningGrid grid = grids.get(line);
					float[][] values = grid.getValues();
					for (int i = 0; i < values.length; i++)
						for (int j = 0; j < values[i].length; j++)
							writer.println(line + " " + (grid.inlineMin() + i) + " " + (grid.crosslineMin() + j) + " " + values[i][j]);
				}
				if (writer.checkError())
					throw new Exception("Could not write " + fileName);
			}
		}

		/** Set when the grids changed since the project's display showed them */
		public boolean modified;

		protected final String fileName;
		protected final TreeMap<Integer, BinningGrid> grids = new TreeMap<Integer, BinningGrid>();
	}

	public static TraceTable_Huge traceTable;
	public static int numLines;
	public static BinningGrid velocityGrid;
	public static int colLine, colReject, colTime, colOffset, colInline, colCrossline;
	public static LineGrids st_grids = new LineGrids("line_velocity_grids.txt"), st_grids_vd = new LineGrids("line_delay_velocity_grids.txt");

	static
	{
		load();
	}

	/** Takes the trace table, its columns, the number of lines and a new grid from the open project; another trace table starts new line grids */
	public static void load()
	{
		try
		{
			RefractionContext context = RefractionContext.getInstance();
			TraceTable_Huge previous = traceTable;
			traceTable = (context.getTraceSource() == null) ? null : context.getTraceSource().traceTable();
			if (traceTable != previous)
			{
				st_grids = new LineGrids(st_grids.fileName);
				st_grids_vd = new LineGrids(st_grids_vd.fileName);
			}
			velocityGrid = new BinningGrid(context.getGridConversion());
			numLines = 0;
			if (traceTable == null)
				return;
			colLine = traceTable.column_indexOfColumn(LINE_COLUMN);
			colReject = traceTable.column_indexOfColumn(REJECT_COLUMN);
			colTime = traceTable.column_indexOfColumn(SyntheticCreator.firstBreakName);
			colOffset = traceTable.column_indexOfColumn(Tools_Ensemble.offsetName);
			colInline = traceTable.column_indexOfColumn(Tools_Ensemble.inlineName);
			colCrossline = traceTable.column_indexOfColumn(Tools_Ensemble.crosslineName);
			for (long row = 0; colLine >= 0 && row < traceTable.rowCount(); row++)
				numLines = Math.max(numLines, traceTable.getInt(row, colLine));
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	public static final String LINE_COLUMN = "Line";
	public static final String REJECT_COLUMN = "Reject";
}
