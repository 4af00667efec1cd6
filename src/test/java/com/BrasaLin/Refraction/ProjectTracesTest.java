package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.Sort.SortAction;
import com.BrasaLin.Math.World3D;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Seismic.SparseCmpGatherManager;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Seismic.Segy.Segy;
import com.PecosCore.Seismic.Segy.SegyFiles;
import com.PecosCore.Seismic.Segy.Segy_Dictionary;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The traces of the open project: a SEG-Y file imported into its trace table, read back by rows, shots, bins and gathers */
public class ProjectTracesTest
{
	static final int TRACES = 6, SAMPLES = 8, FILE_ID = 1000;

	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** Opens a new project and imports a SEG-Y file of two shots (100: traces 0-2, 101: traces 3-5) into it */
	static RefractionContext projectWithTraces() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		importTraces(context, RefractionProjects.segyFile(new File(context.projectPath())), FILE_ID);
		return context;
	}

	/**
	 * Imports the SEG-Y file of TRACES traces into the open project as SegyImport does: the traces' headers by the
	 * default dictionary, the file's ID, the rows of the trace table in the project folder, and the file in the
	 * files table
	 */
	public static void importTraces(RefractionContext context, File file, int fileId) throws Exception
	{
		String folder = context.projectPath();
		Segy segy = new Segy();
		Segy_Dictionary dictionary = new Segy_Dictionary();
		dictionary.addDefaultEntries();
		segy.setSegyDictionary(dictionary);
		segy.setFileName(file.getPath());
		Ensemble traces = new Ensemble();
		segy.populateEnsemble(traces, 0, (int) segy.traceCount(), false, false);
		Tools_Ensemble.setHeaderValue(traces, EnsembleHeaderDictionary.traceGroup, Segy.fileIdName, 0, fileId, 0);
		TraceTable_Huge table = new TraceTable_Huge(folder, "traces", traces, 4);
		assertEquals(TRACES, table.appendEnsemble(traces));
		table.finishedAppending(null);

		Table_Memory files = new Table_Memory();
		files.setName(RefractionContext.FILE_TABLE);
		files.column_append(Segy.fileIdName, DataType.Int);
		files.column_append(RefractionContext.FILE_NAME_COLUMN, DataType.Text);
		files.column_append(RefractionContext.FILE_DIRECTORY_COLUMN, DataType.Text);
		int row = files.row_increment();
		files.putInt(row, 0, fileId);
		files.putString(row, 1, file.getName());
		files.putString(row, 2, file.getParent());
		files.saveToPath(folder);

		context.reloadTraceTable();
	}

	static int header(Ensemble ensemble, int trace, String name)
	{
		return ensemble.trace(trace).header().getInt(ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, name));
	}

	static void assertSamples(Ensemble ensemble, int trace, int row)
	{
		float[] samples = ensemble.trace(trace).data().cloneData();
		assertEquals(SAMPLES, samples.length);
		for (int k = 0; k < SAMPLES; k++)
			assertEquals(SegyFiles.sample(row, k), samples[k], 1e-6);
	}

	/** The traces of a shot, of rows, of chosen rows and of a bin come from the trace table with their samples from the file */
	@Test
	void tracesReadByShotRowsAndBins() throws Exception
	{
		RefractionContext context = projectWithTraces();
		try (RandomAccessFile patch = new RandomAccessFile(new File(context.projectPath(), "line.sgy"), "rw"))
		{
			patch.seek(3600 + 4 * (240 + 4 * SAMPLES) + 28);
			patch.writeShort(2);
		}
		assertEquals(TRACES, context.getTraceTable().rowCount());
		assertEquals(1, context.ensembleEntries().size());
		assertEquals(SAMPLES, context.getSampleCount());

		Ensemble ensemble = new Ensemble();
		context.ensemble_Shot(ensemble, 101, true);
		assertEquals(3, ensemble.traceCount());
		for (int i = 0; i < 3; i++)
		{
			assertEquals(3 + i, ensemble.trace(i).id);
			assertEquals(101, header(ensemble, i, Tools_Ensemble.shotIdName));
			assertSamples(ensemble, i, 3 + i);
		}
		assertTrue(ensemble.trace(1).dead && !ensemble.trace(0).dead, "the trace killed in its file (code 2) is dead");
		assertEquals(765.5, ensemble.trace(0).header().getDouble(ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName)), 1e-3);

		context.ensemble_Shot(ensemble, 100, false);
		assertEquals(3, ensemble.traceCount(), "the ensemble is emptied before");
		assertFalse(ensemble.trace(0).hasData(), "without samples the traces have headers only");

		context.readEnsemble(ensemble, 4, 10, true);
		assertEquals(2, ensemble.traceCount(), "rows past the table are passed over");
		assertSamples(ensemble, 1, 5);
		assertEquals(5, header(ensemble, 1, Segy.traceIndexName));

		context.ensemble_Indices(ensemble, new long[] { 5, 0, 2 }, 2, true);
		assertEquals(2, ensemble.traceCount());
		assertSamples(ensemble, 0, 5);
		assertSamples(ensemble, 1, 0);

		// midpoints at x 1617.25 + i, y 6789 fall in bins (1617 + i, 6789) of the unit grid
		context.ensemble_Bin3D(ensemble, 1618, 6789, 0, true);
		assertEquals(1, ensemble.traceCount());
		assertEquals(1, ensemble.trace(0).id);
		context.ensemble_Bin3D(ensemble, 1618, 6789, 1, false);
		assertEquals(3, ensemble.traceCount());
		// along the 2-D line fitted to them they fall in bins 1617 + i, the points of the coordinate lookup
		int bin = context.getCoordinateLookup().nearestIndex(1618.0, 6789.0);
		assertEquals(1618.0, context.getCoordinateLookup().getX(bin), 1e-9);
		assertEquals(1622.0, context.getCoordinateLookup().getX(bin + 4), 1e-9, "the line's last bin");
		context.ensemble_Bin2D(ensemble, bin, 0, false);
		assertEquals(1, ensemble.traceCount());
		assertEquals(1, ensemble.trace(0).id);

		context.beginTraceRead();
		context.readEnsemble(ensemble, 0, TRACES, true);
		context.endTraceRead();
		assertSamples(ensemble, 2, 2);

		context.computeWorldExtent();
		assertTrue(context.needsActiveWorld());
		World3D world = new World3D();
		world.setOrigin(context.worldOrigin);
		world.setInlineAngle(context.worldRotation);
		world.setBinSize(context.worldInlineSpacing, context.worldCrosslineSpacing);
		context.setActiveWorld(world);
		assertFalse(context.needsActiveWorld(), "the world is saved as the project's grid");
		context.computeFold(false);
		float total = 0;
		for (float[] column : context.getBinningGrid().getValues())
			for (float fold : column)
				total += fold;
		assertEquals(TRACES, total, 1e-6);

		assertNotNull(context.getLayerInfo(0));
		assertTrue(context.getLayerInfo(0).path.startsWith(context.projectPath()));

		Grid3D_Conversion wide = new Grid3D_Conversion();
		wide.setBinSize(2.0, 2.0);
		context.setActiveGrid(wide);
		context.ensemble_Bin2D(ensemble, context.getCoordinateLookup().nearestIndex(1618.0, 6789.0), 0, false);
		assertEquals(2, ensemble.traceCount(), "the 2-D line is binned anew at a new grid's bin size");
	}

	/** A binned gather takes the traces whose midpoint lies in the bin at a UTM northing: 5000000.4 is in bin 5000000 of the unit grid, not 5000001 */
	@Test
	void binnedGatherAtUtmNorthing() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		Ensemble traces = new Ensemble();
		String group = EnsembleHeaderDictionary.traceGroup;
		for (String name : new String[] { Tools_Ensemble.shotXName, Tools_Ensemble.shotYName, Tools_Ensemble.receiverXName, Tools_Ensemble.receiverYName })
			traces.dictionary().addEntry(group, name, DataType.Double);
		traces.addTrace().header().putDouble(1, 5000000.4);
		traces.trace(0).header().putDouble(3, 5000000.4);
		TraceTable_Huge table = new TraceTable_Huge(context.projectPath(), "traces", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		context.reloadTraceTable();
		Ensemble ensemble = new Ensemble();
		context.ensemble_Bin3D(ensemble, 0, 5000000, 0, false);
		assertEquals(1, ensemble.traceCount());
	}

	/**
	 * CMP gathers made from the trace table as SortAction makes them, a gather read and finished (in its offset range and azimuth sector),
	 * undo drops the gathers, cancel drops the queued sort. SortAction and ExternalTraceSorter themselves
	 * can't run: their progress texts and key names are hidden strings (String.format of a null text, a null key).
	 */
	@Test
	void sortGathersUndoAndCancel() throws Exception
	{
		RefractionContext context = projectWithTraces();
		SparseCmpGatherManager gathers = context.getGatherManager();
		gathers.prepare(1000.0, 2000.0);
		Ensemble ensemble = new Ensemble();
		context.beginTraceRead();
		context.readEnsemble(ensemble, 0, 1000, true);
		gathers.append(ensemble);
		gathers.finishAppending();
		context.endTraceRead();
		assertEquals(1, gathers.size());

		gathers.selectNearestCMP(2000.0, 7000.0, ensemble);
		assertEquals(2000.0, gathers.selectedX);
		assertEquals(7000.0, gathers.selectedY);
		context.process(ensemble, true, true);
		context.setRangeEnabled(true);
		context.setRangeMin(0.0);
		context.setRangeMax(10000.0);
		int receiverX = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.receiverXName);
		ensemble.trace(0).header().putDouble(receiverX, ensemble.trace(0).header().getDouble(receiverX) + 1000.0);
		context.finishEnsemble(ensemble);
		assertEquals(TRACES, ensemble.traceCount());
		assertSamples(ensemble, TRACES - 1, 0);
		context.setAngleEnabled(true);
		context.setStartAngle(2.0 * Math.PI - 0.1);
		context.setEndAngle(0.2);
		context.finishEnsemble(ensemble);
		assertEquals(TRACES, ensemble.traceCount(), "the traces (azimuth 0) lie in the sector from 354 degrees, 11 wide");
		context.setRangeMax(1000.0);
		context.finishEnsemble(ensemble);
		assertEquals(TRACES - 1, ensemble.traceCount(), "the trace moved out to offset 1765.5 lies beyond the range");
		context.setRangeMin(10000.0);
		context.finishEnsemble(ensemble);
		assertEquals(0, ensemble.traceCount(), "no trace lies in the offset range");

		context.undoSort();
		assertEquals(0, context.getGatherManager().size());

		int queued = context.getActionRunner().getActionCount();
		context.queueAction(new SortAction());
		assertEquals(queued + 1, context.getActionRunner().getActionCount());
		context.cancelSort();
		assertEquals(0, context.getActionRunner().getActionCount());
	}
}
