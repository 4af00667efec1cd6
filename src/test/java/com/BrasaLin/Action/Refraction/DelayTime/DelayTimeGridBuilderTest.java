package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Tools_Ensemble;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** The picks of line 1, imported after the data was first taken, give its velocity grid, offset over time in every bin, saved in the project */
public class DelayTimeGridBuilderTest
{
	/**
	 * Opens a project whose grid holds inlines by crosslines bins of 10 m, and whose trace table holds picks of line 1,
	 * 1000 m at 500 ms (0 ms in bin 2, 2), in its first pickInlines by pickCrosslines bins
	 */
	static RefractionContext project(int inlines, int crosslines, int pickInlines, int pickCrosslines) throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionContext context = RefractionProjects.open();
		// With 10 m bins over inlines 1..inlines and crosslines 1..crosslines, project(4, 4, ...)
		// gives 16 bins, which is why each saved file must hold 16 lines.
		context.getGridConversion().setBinSize(10.0, 10.0);
		context.getGridConversion().setRange(1, inlines, 1, crosslines);

		Table_Memory picks = new Table_Memory();
		int line = picks.column_append(DelayTimeData.LINE_COLUMN, DataType.Int);
		int reject = picks.column_append(DelayTimeData.REJECT_COLUMN, DataType.Int);
		int time = picks.column_append(SyntheticCreator.firstBreakName, DataType.Float);
		int offset = picks.column_append(Tools_Ensemble.offsetName, DataType.Float);
		int inline = picks.column_append(Tools_Ensemble.inlineName, DataType.Int);
		int crossline = picks.column_append(Tools_Ensemble.crosslineName, DataType.Int);
		for (int i = 1; i <= pickInlines; i++)
		{
			for (int j = 1; j <= pickCrosslines; j++)
			{
				int row = picks.row_increment();
				picks.putInt(row, line, 1);
				picks.putInt(row, reject, 0);
				// Bin (2, 2) gets a 0 ms time, where offset over time would divide by zero; the
				// first test expects that bin to take its neighbours' 2000 m/s instead.
				picks.putFloat(row, time, (i == 2 && j == 2) ? 0.0f : 500.0f);
				picks.putFloat(row, offset, 1000.0f);
				picks.putInt(row, inline, i);
				picks.putInt(row, crossline, j);
			}
		}
		// The picks go into a trace table in the project folder, and the context is reloaded so
		// the builder reads them as the open project's traces.
		TraceTable_Huge table = new TraceTable_Huge(context.projectPath(), null, picks, 0);
		table.appendTable(picks);
		table.finishedAppending(null);
		context.reloadTraceTable();
		return context;
	}

	@Test
	void velocityGridOfTheLine() throws Exception
	{
		RefractionContext context = project(4, 4, 4, 4);
		DelayTimeData.load();

		DelayTimeGridBuilder builder = new DelayTimeGridBuilder();
		assertTrue(builder.execute(new ActionStatus()));
		assertEquals(1, DelayTimeData.numLines, "the builder takes the open project's traces");
		for (float[] row : DelayTimeData.velocityGrid.getValues())
			for (float velocity : row)
				assertEquals(2000.0f, velocity, 1e-2f, "the bin without a pick takes its neighbours' velocity");
		assertEquals(16, Files.readAllLines(new File(context.projectPath(), "line_velocity_grids.txt").toPath()).size(), "a line a bin");
		assertEquals(16, Files.readAllLines(new File(context.projectPath(), "line_delay_velocity_grids.txt").toPath()).size(), "and the delay velocities");
		File grids = new File(context.projectPath(), "line_velocity_grids.txt");
		Files.delete(grids.toPath());
		// Any write through a link to /dev/full fails for lack of space, so the second build must
		// report failure rather than succeed silently.
		Files.createSymbolicLink(grids.toPath(), new File("/dev/full").toPath());
		assertFalse(new DelayTimeGridBuilder().execute(new ActionStatus()), "a grid file that can't be written (a full disk) fails the job");
	}

	/** A bin too far from the line's picks for the gap filling keeps no velocity (0), not 1000 / 0 */
	@Test
	void binsFarFromTheLineHaveNoVelocity() throws Exception
	{
		// A 20 by 1 grid with picks only in inlines 1 and 2 leaves bins 3..20 to gap filling: the
		// test expects index 8 to be reached and index 19 to stay at 0.
		RefractionContext context = project(20, 1, 2, 1);

		assertTrue(new DelayTimeGridBuilder().execute(new ActionStatus()));
		float[][] values = DelayTimeData.velocityGrid.getValues();
		assertEquals(2000.0f, values[0][0], 1e-2f, "the bins of the picks");
		assertEquals(2000.0f, values[8][0], 1e-2f, "a bin that the gap filling reaches");
		assertEquals(0.0f, values[19][0], "a bin beyond its reach");
		// A bin with no velocity must be written as 0, never as the Infinity that a float divide
		// by zero gives.
		for (String text : Files.readAllLines(new File(context.projectPath(), "line_velocity_grids.txt").toPath()))
			assertFalse(text.contains("Infinity"), text);
	}
}
