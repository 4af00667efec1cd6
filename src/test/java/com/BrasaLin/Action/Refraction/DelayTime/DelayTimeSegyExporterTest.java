package com.BrasaLin.Action.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Shared.Pecos;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The velocity-versus-elevation SEG-Y of the project's layer grids */
public class DelayTimeSegyExporterTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * A trace a bin of the project grid, a sample a 2.5 m level from 25 m above the top down to 250 m below the deepest
	 * refractor: the velocity of the layer holding the level. The top elevation column's name is a hidden string, so
	 * the top lies at 0, and the file's name is one too, so the test takes the one SEG-Y file of the project folder.
	 */
	@Test
	void layerVelocitiesByElevation() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		context.getGridConversion().setBinSize(100.0, 100.0);
		context.getGridConversion().setRange(0, 1, 0, 0);
		context.calculator().setStartOffsets(new double[] { 300.0 });
		Table_Abstract shots = context.shotTable();
		shots.column_append("id", DataType.Int);
		shots.column_append("x", DataType.Double);
		shots.column_append("y", DataType.Double);
		int elevation = shots.column_append(Pecos.getColNameElev(1), DataType.Double);
		int top = shots.column_append(Pecos.getColNameVel(0), DataType.Double);
		int bottom = shots.column_append(Pecos.getColNameVel(1), DataType.Double);
		for (int i = 0; i < 2; i++)
		{
			int row = shots.row_increment();
			shots.putInt(row, 0, 300 + i);
			shots.putDouble(row, 1, 100.0 * i);
			shots.putDouble(row, elevation, -50.0 * (i + 1));
			shots.putDouble(row, top, 1000.0 + 500.0 * i);
			shots.putDouble(row, bottom, 3000.0 + 1000.0 * i);
		}

		DelayTimeSegyExporter exporter = new DelayTimeSegyExporter();
		assertTrue(exporter.execute(new ActionStatus()));
		Segy segy = null;
		File output = null;
		for (File file : new File(context.projectPath()).listFiles())
		{
			Segy candidate = new Segy();
			candidate.setFileName(file.getPath());
			if (file.length() > 3600 && candidate.isFileOK())
			{
				segy = candidate;
				output = file;
			}
		}
		assertNotNull(segy);
		assertEquals(2, segy.traceCount());
		int levels = 10 + 40 + 100 + 1;
		assertEquals(levels, segy.samplesPerTrace());
		Ensemble traces = new Ensemble();
		segy.populateEnsemble(traces, 0, 2, true, false);
		float[] first = traces.trace(0).data().cloneData(), second = traces.trace(1).data().cloneData();
		assertEquals(1000.0f, first[0], "25 m up: the top layer");
		assertEquals(1000.0f, first[29], "47.5 m down: still above the refractor");
		assertEquals(3000.0f, first[30], "50 m down, at the deepest refractor: its layer, as at a shallower one");
		assertEquals(3000.0f, first[levels - 1], "the deepest level");
		assertEquals(1500.0f, second[49]);
		assertEquals(4000.0f, second[50]);
		assertTrue(output.delete() && output.mkdir());
		assertFalse(new DelayTimeSegyExporter().execute(new ActionStatus()), "a file that can't be written fails the run");
	}
}
