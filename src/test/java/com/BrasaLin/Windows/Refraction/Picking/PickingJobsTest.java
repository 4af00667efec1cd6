/*
 * Runs the picking menu's jobs (auto-pick, pick QC, pick cleaning and splicing, pick import by
 * station or coordinates, column export and arithmetic, folder export with polygon flags, trace
 * export) and the picking windows against projects built by the tests. project() writes a
 * six-trace IEEE SEG-Y file into a newly opened project, patches each trace's record number,
 * receiver X and samples, and imports it, so each test that calls it starts from the same trace
 * table. Several tests then open another project and load a hand-built trace table through
 * TraceTable_Huge and reloadTraceTable to probe coordinates of UTM size. column() reads a named
 * column back as floats for the assertions.
 */
package com.BrasaLin.Windows.Refraction.Picking;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.Export.ExportDirectoryFlagAction;
import com.BrasaLin.Action.Export.TraceExportAction;
import com.BrasaLin.Action.QC.PickAction;
import com.BrasaLin.Action.QC.QcAction;
import com.BrasaLin.Action.TraceTable.AutoPickAction;
import com.BrasaLin.Data.TraceTable.LayerScan;
import com.BrasaLin.Ensemble.EnsemblePickHelper;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.ProjectTracesTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeWindowsTest;
import com.BrasaLin.Windows.Refraction.RefractionDialog2;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Refraction.RefractionWindow;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTraceHeader;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Seismic.Segy.SegyFiles;
import com.PecosCore.Seismic.Segy.Segy_FileHeader;
import com.PecosCore.Shared.SharedApplicationData;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The picking menu's jobs on a project the test makes: six traces of two shots (100: rows 0-2, 101: rows 3-5)
 * whose samples are 0 before an onset at sample 2 + row % 3 and 1 from it on, receivers 100 m apart.
 */
public class PickingJobsTest
{
	/**
	 * TRACES and SAMPLES size both the written file and the byte offsets project() computes, so
	 * changing one moves the patch positions too.
	 */
	static final int TRACES = 6, SAMPLES = 16;

	/**
	 * Points refraction.home at a new temporary directory once, before any test in the class runs.
	 */
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * Each call opens a new project through RefractionProjects.open and returns its context; the
	 * actions below are given no context, so they work on the project opened last.
	 */
	static RefractionContext project() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		// Segy_FileHeader.formatIEEE makes the samples 4-byte IEEE floats, the size the offsets
		// below assume.
		File file = SegyFiles.write(new File(context.projectPath(), "line.sgy"), ByteOrder.BIG_ENDIAN, Segy_FileHeader.formatIEEE, TRACES, SAMPLES, 0);
		try (RandomAccessFile patch = new RandomAccessFile(file, "rw"))
		{
			for (int i = 0; i < TRACES; i++)
			{
				// Each trace follows the 3600-byte SEG-Y file header and takes a 240-byte header
				// plus 4 bytes a sample; trace 4, for example, starts at 3600 + 4 * 304 = 4816.
				long start = 3600 + i * (240 + 4 * SAMPLES);
				// Bytes 8-11 of a SEG-Y trace header hold the field record number: 100 for rows
				// 0-2 and 101 for rows 3-5, the two shots.
				patch.seek(start + 8);
				patch.writeInt(100 + i / 3);
				// Bytes 80-83 hold the SEG-Y group (receiver) X coordinate, rising by 1000 a trace
				// from 20000.
				patch.seek(start + 80);
				patch.writeInt(20000 + 1000 * i);
				// Samples start right after the trace header; trace i holds 0 below sample 2 + i %
				// 3 and 1 from it on, so the onsets fall at samples 2, 3, 4, 2, 3, 4.
				patch.seek(start + 240);
				for (int k = 0; k < SAMPLES; k++)
					patch.writeFloat((k < 2 + i % 3) ? 0.0f : 1.0f);
			}
		}
		// The file is patched before the import so the trace table is built from the changed
		// headers and samples.
		ProjectTracesTest.importTraces(context, file, 7);
		return context;
	}

	/**
	 * Builds one float per row of the named column, looking the column index up by name on each
	 * row.
	 */
	static float[] column(ITraceTable table, String name)
	{
		// rowCount is a long and is cast to int, which holds for these small tables.
		float[] values = new float[(int) table.rowCount()];
		for (int row = 0; row < values.length; row++)
			values[row] = table.getFloat(row, table.column_indexOfColumn(name));
		return values;
	}

	/**
	 * The views the menu opens by class name, made as the main window makes them. The menu itself
	 * can't be built or used here: its constructor and its handler first compare a setting read by a hidden key
	 * with a hidden default (null), so both stop at a NullPointerException.
	 */
	@Test
	void viewsOfThePickingMenu() throws Exception
	{
		RefractionContext context = project();
		DelayTimeWindowsTest.stations();
		// SharedApplicationData.v carries the argument into the view's constructor; it is set just
		// before construction and read back afterwards.
		SharedApplicationData.singleton().v = "station";
		ProfileComponent profile = (ProfileComponent) Class.forName(ProfileComponent.class.getName()).getDeclaredConstructor().newInstance();
		assertEquals("station", profile.mode);
		assertNull(SharedApplicationData.singleton().v, "the view takes the argument handed to it");
		// The profile's column list offers one entry per shot-table column.
		assertEquals(context.shotTable().column_count(), profile.columnList.getModel().getSize());
		profile.setColumns(context.shotTable().column_listOfNames());

		assertEquals(1, new FileComponent().table.getRowCount(), "the project's one SEG-Y file");
		GeometryComponent geometry = new GeometryComponent();
		javax.swing.JFrame frame = new javax.swing.JFrame();
		// The geometry view is added to a frame and packed on the event thread before its receiver
		// table, table 1, is compared with the project's receiver rows.
		SwingUtilities.invokeAndWait(() -> {
			frame.add(geometry);
			frame.pack();
		});
		assertEquals(context.receiverTable().row_count(), geometry.getTable(1).getRowCount());

		Ensemble shot = new Ensemble();
		// Shot 100 is rows 0-2 of the file, hence three rows in the inspector and one column per
		// dictionary entry.
		context.ensemble_Shot(shot, 100, false);
		context.setActiveEnsemble(shot);
		InspectorComponent inspector = new InspectorComponent();
		assertEquals(3, inspector.table.getRowCount());
		assertEquals(shot.dictionary().size(), inspector.table.getColumnCount());
		RefractionProjects.open();
		// The empty invokeAndWait waits until the event thread has run what opening the next
		// project queued, so the geometry table is read after it has followed the new project.
		SwingUtilities.invokeAndWait(() -> {});
		frame.dispose();
		assertEquals(0, geometry.getTable(1).getRowCount(), "the geometry of the project opened next");
	}

	/** Auto-pick with the settings kept in the project, then the pick QC export of the picks */
	@Test
	void autoPickAndQcExport() throws Exception
	{
		RefractionContext context = project();
		// The three values are stored in the project, and AutoPickAction is given no settings of
		// its own, so it takes them from there.
		context.setSettings(5000, 30000, 1000);
		assertTrue(new AutoPickAction().execute(new ActionStatus()));
		float[] picks = column(context.getTraceTable(), DelayTimeAutoPicker.PICK_NAME);
		// The expected pick is 2 times the onset sample: rows 0-4 give 4, 6, 8, 4 and 6.
		for (int row = 0; row < TRACES; row++)
			assertEquals((row == TRACES - 1) ? EnsemblePickHelper.noPick : 2.0f * (2 + row % 3), picks[row], 1e-4, "the onset sample of row " + row + ", 2 ms apart; none on the dead last trace");

		// Clearing row 0 and rows 3-5 leaves shot 100 with picks 6 and 8 on rows 1 and 2, and shot
		// 101 with none.
		context.getTraceTable().putFloat(0, context.getTraceTable().column_indexOfColumn(DelayTimeAutoPicker.PICK_NAME), EnsemblePickHelper.noPick);
		for (int row = 3; row < TRACES; row++)
			context.getTraceTable().putFloat(row, context.getTraceTable().column_indexOfColumn(DelayTimeAutoPicker.PICK_NAME), EnsemblePickHelper.noPick);
		QcAction qc = new QcAction();
		assertTrue(qc.execute(new ActionStatus()));
		// Each QC line reads shot, trace count, pick count, then lowest and highest pick: shot 100
		// has 3 traces, 2 picks, 6.0 to 8.0; shot 101 has 3 traces, 0 picks and dashes.
		List<String> lines = Files.readAllLines(new File(context.projectPath(), QcAction.QC_FILE).toPath());
		assertEquals(Arrays.asList("100 3 2 6.0 8.0", "101 3 0 - -"), lines, "a trace without a pick is left out, a shot without picks has no range");

		// With the SEG-Y file deleted the trace table points at data that can no longer be read,
		// so a fresh action must fail.
		assertTrue(new File(context.projectPath(), "line.sgy").delete());
		AutoPickAction again = new AutoPickAction();
		assertFalse(again.execute(new ActionStatus()), "a run that failed does not report success");
		assertTrue(again.hasError, "traces whose SEG-Y file is gone fail the run");
	}

	/** A trace column goes to a text file of its name, a line a trace; one that can't be written is not exported */
	@Test
	void columnExportWritesTheColumn() throws Exception
	{
		RefractionContext context = project();
		ColumnExportDialog dialog = new ColumnExportDialog();
		dialog.columnCombo.setStringArray(context.getTraceTable().columns());
		// The output file is named after the column the combo shows first and sits in the project
		// folder.
		File output = new File(context.projectPath(), dialog.columnCombo.getSelectedString() + ".txt");
		// A directory in the output file's place makes the write fail, so exported must stay
		// false.
		assertTrue(output.mkdir());
		dialog.exportButton.doClick();
		assertFalse(dialog.exported);
		assertTrue(output.delete());
		// A link to the Linux device /dev/full makes each write fail with no space left; the test
		// needs a system that has it and allows symbolic links.
		Files.createSymbolicLink(output.toPath(), new File("/dev/full").toPath());
		dialog.exportButton.doClick();
		assertFalse(dialog.exported, "a write that fails (a full disk) is no export");
		// With the path cleared the export succeeds and writes one line a trace.
		assertTrue(output.delete());
		dialog.exportButton.doClick();
		assertTrue(dialog.exported);
		assertEquals(TRACES, Files.readAllLines(output.toPath()).size());
	}

	/** A pick off its neighbours by more than the range goes (one off by the range stays), a gap between two picks is spliced by offset */
	@Test
	void pickActionCleansThePicks() throws Exception
	{
		RefractionContext context = project();
		ITraceTable table = context.getTraceTable();
		// The pick column is added here, so the values below are the only picks the project holds.
		int column = table.column_append(DelayTimeAutoPicker.PICK_NAME, DataType.Float);
		// Row 4's 500 is off both neighbours, 10 and 30, by more than 150 and goes; splicing then
		// fills rows 1 and 4 between 10 and 30, giving 20 at these even receiver steps.
		float[] picks = { 10, EnsemblePickHelper.noPick, 30, 10, 500, 30 };
		for (int row = 0; row < TRACES; row++)
			table.putFloat(row, column, picks[row]);
		PickAction action = new PickAction();
		action.useRange = true;
		action.rangeValue = 150;
		action.parameters.bool_put(PickAction.SPLICE_ENABLED_KEY, true);
		assertTrue(action.execute(new ActionStatus()));
		assertEquals("[10.0, 20.0, 30.0, 10.0, 20.0, 30.0]", Arrays.toString(column(table, DelayTimeAutoPicker.PICK_NAME)));
		// Row 1 sits 50 under its neighbours and row 4 50 over them, exactly the range of 50, so
		// no pick is removed.
		float[] edges = { 150.1f, 100.1f, 150.1f, 150.1f, 200.1f, 150.1f };
		for (int row = 0; row < TRACES; row++)
			table.putFloat(row, column, edges[row]);
		PickAction edge = new PickAction();
		edge.useRange = true;
		edge.rangeValue = 50;
		assertTrue(edge.execute(new ActionStatus()));
		assertEquals("[150.1, 100.1, 150.1, 150.1, 200.1, 150.1]", Arrays.toString(column(table, DelayTimeAutoPicker.PICK_NAME)), "picks the range below and above their neighbours stay");

		// A new project with a hand-built trace table: headers are indexed in the order the names
		// are added, 1 shot Y, 3 receiver Y, 5 pick.
		context = RefractionProjects.open();
		Ensemble traces = new Ensemble();
		for (String name : new String[] { Tools_Ensemble.shotXName, Tools_Ensemble.shotYName, Tools_Ensemble.receiverXName, Tools_Ensemble.receiverYName, Tools_Ensemble.shotIdName, DelayTimeAutoPicker.PICK_NAME })
			traces.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, name, DataType.Double);
		// Receivers 10, 15.3 and 20 m north of the shot: the gap on the middle row is spliced to
		// 100 + (15.3 - 10) / (20 - 10) * 100 = 153.
		double[][] rows = { { 5000010, 100 }, { 5000015.3, EnsemblePickHelper.noPick }, { 5000020, 200 } };
		for (double[] row : rows)
		{
			traces.addTrace().header().putDouble(1, 5000000);
			traces.trace(traces.traceCount() - 1).header().putDouble(3, row[0]);
			traces.trace(traces.traceCount() - 1).header().putDouble(5, row[1]);
		}
		// TraceTable_Huge writes the ensemble as the project's traces table, and reloadTraceTable
		// makes the context use it.
		new TraceTable_Huge(context.projectPath(), "traces", traces, 4).appendEnsemble(traces);
		context.reloadTraceTable();
		// The first action runs again, still with range 150 and splicing on; 100 and 200 differ by
		// 100, so neither goes.
		assertTrue(action.execute(new ActionStatus()));
		assertEquals(153f, column(context.getTraceTable(), DelayTimeAutoPicker.PICK_NAME)[1], 0.01f, "spliced by the offsets at a UTM northing");

		context = RefractionProjects.open();
		traces.clearTraces(false);
		// Shot at (500000, 5000000), receivers 30, 60 and 90 m north with eastings a few
		// centimetres either side of the shot's, picks 20, 400 and 60.
		double[][] line = { { 500000.02, 5000030, 20 }, { 499999.98, 5000060, 400 }, { 500000.01, 5000090, 60 } };
		for (double[] row : line)
		{
			EnsembleTraceHeader header = traces.addTrace().header();
			header.putDouble(0, 500000);
			header.putDouble(1, 5000000);
			header.putDouble(2, row[0]);
			header.putDouble(3, row[1]);
			header.putDouble(5, row[2]);
		}
		new TraceTable_Huge(context.projectPath(), "traces", traces, 4).appendEnsemble(traces);
		context.reloadTraceTable();
		// Range use is on with rangeValue left at its default and no splicing, so the removed pick
		// stays noPick, printed as -9999.0.
		PickAction ranged = new PickAction();
		ranged.useRange = true;
		assertTrue(ranged.execute(new ActionStatus()));
		assertEquals("[20.0, -9999.0, 60.0]", Arrays.toString(column(context.getTraceTable(), DelayTimeAutoPicker.PICK_NAME)),
				"a north-south line whose eastings differ by centimetres keeps its receivers on one side: the pick off its neighbours goes");

		context = RefractionProjects.open();
		traces.clearTraces(false);
		// Only northings are set: receivers 100 m apart north of a shot at 1033.3, picks 450, 800
		// and 550.
		for (double[] row : new double[][] { { 1933.3, 450 }, { 2033.3, 800 }, { 2133.3, 550 } })
		{
			EnsembleTraceHeader header = traces.addTrace().header();
			header.putDouble(1, 1033.3);
			header.putDouble(3, row[0]);
			header.putDouble(5, row[1]);
		}
		new TraceTable_Huge(context.projectPath(), "traces", traces, 4).appendEnsemble(traces);
		context.reloadTraceTable();
		// The same ranged action runs again, now on the project just loaded.
		assertTrue(ranged.execute(new ActionStatus()));
		assertEquals("[450.0, -9999.0, 550.0]", Arrays.toString(column(context.getTraceTable(), DelayTimeAutoPicker.PICK_NAME)),
				"receivers 100 m apart (offsets 1000 m and 1100.0000000000002 m from a shot at 1033.3) lie the 100 m distance apart, not more: one part");
	}

	/** Picks read from a file by shot and receiver station, then the traces not listed flagged, then by large station numbers and by UTM coordinates */
	@Test
	void pickDialogReadsAndFlags() throws Exception
	{
		RefractionContext context = project();
		ITraceTable table = context.getTraceTable();
		int column = table.column_append("Picks", DataType.Float);
		// The receiver id of row 4 (shot 101) is read back so the file names a station the table
		// really has.
		int receiver = (int) table.getFloat(4, table.column_indexOfColumn(Tools_Ensemble.receiverIdName));
		File file = Files.createTempFile("picks", ".txt").toFile();
		// A header line, one line that matches row 4, and shot 999, which has no trace and is
		// counted in the status label.
		Files.write(file.toPath(), Arrays.asList("shot receiver time", "101 " + receiver + " 12.5", "999 1 3"));
		// With the first argument false only the listed trace is set, so apply returns 1.
		PickDialog2 dialog = new PickDialog2(false, PickDialog2.Mode.CombinedLinePoint, true);
		dialog.columnCombo.setPreferredSelected("Picks");
		assertEquals(1, dialog.apply(file.getPath()));
		assertEquals(12.5f, table.getFloat(4, column));
		assertTrue(dialog.statusLabel.getText().endsWith(" 1 lines without a trace"), dialog.statusLabel.getText());
		dialog.dispose();

		// With the first argument true the traces missing from the file are cleared to noPick
		// instead: five of the six rows.
		PickDialog2 flags = new PickDialog2(true, PickDialog2.Mode.CombinedLinePoint, false);
		flags.columnCombo.setPreferredSelected("Picks");
		assertEquals(TRACES - 1, flags.apply(file.getPath()), "the traces not in the file lose their picks");
		assertEquals(12.5f, table.getFloat(4, column));
		assertEquals(EnsemblePickHelper.noPick, table.getFloat(0, column));
		flags.dispose();

		int id = table.column_indexOfColumn(Tools_Ensemble.receiverIdName);
		// 100000001 and 100000003 lie above 2^24 = 16777216, where floats step by 8; as floats
		// both become 100000000, so the assertion holds only if stations are matched without going
		// through float.
		table.putInt(4, id, 100000001);
		table.putInt(5, id, 100000003);
		Files.write(file.toPath(), Arrays.asList("101 100000001 11", "101 100000003 22"));
		PickDialog2 large = new PickDialog2(false, PickDialog2.Mode.CombinedLinePoint, true);
		large.columnCombo.setPreferredSelected("Picks");
		assertEquals(2, large.apply(file.getPath()));
		assertEquals(11f, table.getFloat(4, column), "station numbers above 2^24 keep their own picks");
		large.dispose();

		context = RefractionProjects.open();
		Ensemble traces = new Ensemble();
		for (String name : new String[] { Tools_Ensemble.shotXName, Tools_Ensemble.shotYName, Tools_Ensemble.receiverXName, Tools_Ensemble.receiverYName, "Picks" })
			traces.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, name, name.equals("Picks") ? DataType.Float : DataType.Double);
		// Shot and receiver northings of 6543210.3, while the file below gives whole metres, so
		// the match must allow the 0.3 m difference.
		traces.addTrace().header().putDouble(1, 6543210.3);
		traces.trace(0).header().putDouble(3, 6543210.3);
		new TraceTable_Huge(context.projectPath(), "traces", traces, 4).appendEnsemble(traces);
		context.reloadTraceTable();
		Files.write(file.toPath(), Arrays.asList("0 6543210 0 6543210 7.5"));
		PickDialog2 coords = new PickDialog2(false, PickDialog2.Mode.Coords, true);
		coords.columnCombo.setPreferredSelected("Picks");
		assertEquals(1, coords.apply(file.getPath()), "a UTM northing of 6543210.3 matches its whole metre 6543210");
		assertEquals(7.5f, column(context.getTraceTable(), "Picks")[0]);
		coords.dispose();
	}

	/**
	 * Target = first + scale * second on the rows whose inputs are positive, the others the fill value; saved,
	 * and the menu's check sees it finished. The dialog lists no columns (their type name is a hidden string), so
	 * the test chooses them.
	 */
	@Test
	void columnArithmetic() throws Exception
	{
		RefractionContext context = project();
		ITraceTable table = context.getTraceTable();
		// Target column C starts empty; A holds the row number and B holds 10 on each row.
		for (String name : new String[] { "A", "B", "C" })
			table.column_append(name, DataType.Float);
		for (int row = 0; row < TRACES; row++)
		{
			table.putFloat(row, table.column_indexOfColumn("A"), row);
			table.putFloat(row, table.column_indexOfColumn("B"), 10);
		}
		ColumnArithmeticDialog dialog = ColumnArithmeticDialog.getInstance();
		ArrayList<String> names = new ArrayList<String>(Arrays.asList("A", "B", "C"));
		SwingUtilities.invokeAndWait(() -> {
			for (var combo : Arrays.asList(dialog.firstColumnCombo, dialog.secondColumnCombo, dialog.targetColumnCombo))
				combo.setStringArray(names);
			dialog.secondColumnCombo.setPreferredSelected("B");
			dialog.targetColumnCombo.setPreferredSelected("C");
			// Scale 2 and -1 in the offset field: row 0's A is 0, not positive, so C gets -1
			// there, and row r gets r + 2 * 10 elsewhere, 21 to 25.
			dialog.scaleField.setText("2");
			dialog.offsetField.setText("-1");
			// finished is reset so the assertion below proves this apply set it.
			dialog.finished = false;
		});
		RefractionProjects.answerOk(() -> dialog.applyButton.doClick(), 2);
		assertTrue(dialog.finished);
		assertEquals("[-1.0, 21.0, 22.0, 23.0, 24.0, 25.0]", Arrays.toString(column(table, "C")));
		// Reloading reads the table back from the project, so the last value shows the result was
		// saved.
		context.reloadTraceTable();
		assertEquals(25.0f, column(context.getTraceTable(), "C")[5], "saved in the project");
	}

	/** The three-layer first-break times; the scan itself can't run (AbstractTraceScanner's column names are hidden) */
	@Test
	void layerScanTimes()
	{
		LayerScan scan = new LayerScan();
		scan.velocities[0] = 1000; scan.velocities[1] = 2000; scan.velocities[2] = 4000;
		scan.exponents[1] = 90; scan.exponents[2] = 50;
		// At 10 m the direct wave, 10 m at 1000 m/s, takes 10 ms, ahead of any head wave.
		assertEquals(10.0, scan.time(10, 100, 100), 1e-9, "direct wave near the shot");
		// With thicknesses 10 and 40 in the expected delays, the second-layer head wave at 5000 m
		// takes 2500 + 2 * 8.66 = 2517.3 ms and the third-layer one 1250 + 2 * 27.0 = 1304 ms, so
		// the minimum, the first break, is the third layer's.
		double delay1 = 1000.0 * 10 * Math.sqrt(1 / 1e6 - 1 / 4e6);
		double delay2 = 1000.0 * (10 * Math.sqrt(1 / 1e6 - 1 / 16e6) + 40 * Math.sqrt(1 / 4e6 - 1 / 16e6));
		assertEquals(Math.min(5000.0 / 2000 * 1000 + 2 * delay1, 5000.0 / 4000 * 1000 + 2 * delay2), scan.time(5000, 100, 100), 1e-9);
	}

	/** The project exported into a folder, the traces flagged by the selection polygon around the first three midpoints */
	@Test
	void exportFolderFlagsTraces() throws Exception
	{
		RefractionContext context = project();
		// A column name with a comma, so the CSV writer has to quote it.
		context.getTraceTable().column_append("Pick, late", DataType.Float);
		FlowCounter polygon = new FlowCounter();
		polygon.xValues = new double[] { 0, 1750, 1750, 0 };
		polygon.yValues = new double[] { 0, 0, 10000, 10000 };
		ExportDirectoryFlagAction action = new ExportDirectoryFlagAction();
		action.useFilter = true;
		action.selection = polygon;
		action.outputPath = Files.createTempDirectory("export").toString();
		assertTrue(action.execute(new ActionStatus()));
		List<String> lines = Files.readAllLines(new File(action.outputPath, ExportDirectoryFlagAction.TRACE_FILE).toPath());
		// A header line plus one line per trace.
		assertEquals(TRACES + 1, lines.size());
		assertTrue(lines.get(0).endsWith(ExportDirectoryFlagAction.FLAG_COLUMN));
		// Splits on commas followed by an even number of quotes up to the line end, that is commas
		// outside quoted fields.
		String csv = ",(?=([^\"]*\"[^\"]*\")*[^\"]*$)";
		assertEquals(lines.get(0).split(csv).length, lines.get(1).split(csv).length, "a value for each column, a name with a comma quoted");
		StringBuilder flags = new StringBuilder();
		// Each data line ends with its flag digit, read as the last character.
		for (String line : lines.subList(1, lines.size()))
			flags.append(line.charAt(line.length() - 1));
		assertEquals("111000", flags.toString(), "midpoints x 1617.25 + 50.5 row");
		assertTrue(new File(action.outputPath, ExportDirectoryFlagAction.SHOT_FILE).exists());
		assertTrue(new File(action.outputPath, ExportDirectoryFlagAction.RECEIVER_FILE).exists());

		RefractionProjects.open();
		// A temporary file as the output path, so the folder cannot be created over it.
		action.outputPath = File.createTempFile("export", ".txt").getPath();
		assertFalse(action.execute(new ActionStatus()), "a project without traces fails when its folder can't be made");

		context = RefractionProjects.open();
		Ensemble traces = new Ensemble();
		for (String name : new String[] { Tools_Ensemble.shotXName, Tools_Ensemble.shotYName, Tools_Ensemble.receiverXName, Tools_Ensemble.receiverYName })
			traces.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, name, DataType.Double);
		// Shot and receiver northing 5000000.4, so the midpoint is there too; held as a float it
		// would round to 5000000.5, above the polygon's top edge at 5000000.45.
		traces.addTrace().header().putDouble(1, 5000000.4);
		traces.trace(0).header().putDouble(3, 5000000.4);
		new TraceTable_Huge(context.projectPath(), "traces", traces, 4).appendEnsemble(traces);
		context.reloadTraceTable();
		polygon.yValues = new double[] { 0, 0, 5000000.45, 5000000.45 };
		action.outputPath = Files.createTempDirectory("export").toString();
		assertTrue(action.execute(new ActionStatus()));
		assertTrue(Files.readAllLines(new File(action.outputPath, ExportDirectoryFlagAction.TRACE_FILE).toPath()).get(1).endsWith(",1"), "a midpoint at a UTM northing inside the polygon by 5 cm");
	}

	/** The trace export fails on shot rows that can't be read (their column names are hidden), also with an empty trace table after them */
	@Test
	void traceExportFailsOnAnUnreadableShotTable() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		DelayTimeWindowsTest.stations();
		// An empty Ensemble gives a trace table with no rows, written into the project before the
		// reload.
		new TraceTable_Huge(context.projectPath(), "traces", new Ensemble(), 4);
		context.reloadTraceTable();
		TraceExportAction action = new TraceExportAction();
		action.outputPath = File.createTempFile("export", ".txt").getPath();
		assertFalse(action.execute(new ActionStatus()), "a partial file is no export");
		assertTrue(action.hasError);
	}

	/** The picking window shows a chosen gather, which becomes the active one the inspector lists; a pick is hidden, shown again (also once a second window was opened and closed) and stays hidden on the next gather; a gather keeps the traces at the ends of the sequence settings' offset range and azimuth sector */
	@Test
	void pickingWindowShowsTheGather() throws Exception
	{
		RefractionContext context = project();
		Ensemble shot = new Ensemble();
		// Shot 101 (rows 3-5) with an added float column P, registered for plotting as red X
		// symbols.
		context.ensemble_Shot(shot, 101, true);
		shot.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, "P", DataType.Float);
		shot.pickPlotData().add("P", Color.red, 9, Java2D_PointSymbol.X);
		RefractionWindow[] window = new RefractionWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new RefractionWindow());
		SwingUtilities.invokeAndWait(() -> window[0].ensembleChanged(shot));
		// The window makes the gather it is given the active ensemble, so the context sees shot
		// 101's three traces.
		assertEquals(3, context.getActiveEnsemble().traceCount());
		assertTrue(window[0].isShowing());

		PickTableModel picks = PickTableModel.getInstance();
		int row = picks.indexOf("P");
		// Column 1 of the pick table is the shown flag of P's row.
		SwingUtilities.invokeAndWait(() -> picks.setValueAt(Boolean.FALSE, row, 1));
		assertTrue(context.getActiveEnsemble().pickPlotData().entries.isEmpty(), "the pick is hidden");
		SwingUtilities.invokeAndWait(() -> picks.setValueAt(Boolean.TRUE, row, 1));
		assertEquals(1, context.getActiveEnsemble().pickPlotData().entries.size(), "until it is shown again");
		SwingUtilities.invokeAndWait(() -> picks.setValueAt(Boolean.FALSE, row, 1));
		SwingUtilities.invokeAndWait(() -> window[0].ensembleChanged(shot));
		assertTrue(context.getActiveEnsemble().pickPlotData().entries.isEmpty(), "a hidden pick stays hidden on the next gather");
		assertEquals(3, context.getActiveEnsemble().traceCount(), "the next gather holds only its own traces");

		// A second window is opened, given the gather and closed; the first window must still
		// react to the pick table afterwards.
		RefractionWindow[] closed = new RefractionWindow[1];
		SwingUtilities.invokeAndWait(() -> closed[0] = new RefractionWindow());
		SwingUtilities.invokeAndWait(() -> closed[0].ensembleChanged(shot));
		SwingUtilities.invokeAndWait(() -> closed[0].dispose());
		SwingUtilities.invokeAndWait(() -> window[0].ensembleChanged(shot));
		SwingUtilities.invokeAndWait(() -> picks.setValueAt(Boolean.FALSE, row, 1));
		SwingUtilities.invokeAndWait(() -> picks.setValueAt(Boolean.TRUE, row, 1));
		assertEquals(1, context.getActiveEnsemble().pickPlotData().entries.size(), "shown again after a second window was opened and closed");

		// Receivers step 33.3 m north of the shot, offsets 33.3 k for k 1-15, from 33.3 to 499.5
		// m; 66.6 and 466.2 are k = 2 and k = 14, so k 2-14 stay, 13 traces.
		context.setRangeEnabled(true);
		context.setRangeMin(66.6);
		context.setRangeMax(466.2);
		Ensemble line = new Ensemble();
		for (String name : new String[] { Tools_Ensemble.shotXName, Tools_Ensemble.shotYName, Tools_Ensemble.receiverXName, Tools_Ensemble.receiverYName })
			line.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, name, DataType.Double);
		for (int k = 1; k <= 15; k++)
		{
			EnsembleTraceHeader header = line.addTrace().header();
			header.putDouble(0, 612345.6);
			header.putDouble(1, 8765432.1);
			header.putDouble(2, 612345.6);
			// Computed from integers as (87654321 + 333 k) / 10, so each northing is the nearest
			// double to 8765432.1 + 33.3 k.
			header.putDouble(3, (87654321 + 333 * k) / 10.0);
		}
		SwingUtilities.invokeAndWait(() -> window[0].ensembleChanged(line));
		assertEquals(13, context.getActiveEnsemble().traceCount(), "a shot at UTM northing 8765432.1, receivers 33.3 m apart north of it: the sequence range 66.6-466.2 m holds the traces at 66.6 and 466.2 m");
		context.setRangeEnabled(false);
		context.setAngleEnabled(true);
		context.setStartAngle(0.0);
		// The sector runs from 0 to 45 degrees in radians; receivers moved 33.3 k east as well as
		// north lie on its 45-degree edge, and all 15 stay.
		context.setEndAngle(Math.PI * 45.0 / 180.0);
		for (int k = 1; k <= 15; k++)
			line.trace(k - 1).header().putDouble(2, (6123456 + 333 * k) / 10.0);
		SwingUtilities.invokeAndWait(() -> window[0].ensembleChanged(line));
		assertEquals(15, context.getActiveEnsemble().traceCount(), "receivers 33.3 m apart north-east of that shot lie in the sequence sector from 0 to 45 degrees");
		SwingUtilities.invokeAndWait(() -> window[0].dispose());

		RefractionDialog2[] dialog = new RefractionDialog2[1];
		// Built with false, the dialog is modeless, so construction returns while it is showing.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new RefractionDialog2(false));
		assertTrue(dialog[0].isShowing(), "the picking dialog is modeless here");
		SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
	}

	/** The pick-plane map keeps its zoom when redrawn, and shows the whole plane when its zoom is cleared */
	@Test
	void pickPlaneZoomKeptOrCleared() throws Exception
	{
		project();
		PickPlaneWidget[] map = new PickPlaneWidget[1];
		SwingUtilities.invokeAndWait(() -> map[0] = new PickPlaneWidget(null));
		MapLayerType axes = map[0].getViewer().getCanvas().getAxes();
		// The zoom is four numbers; redraw's argument chooses whether it is kept or cleared to
		// null.
		axes.setZoom(new double[] { 10.0, 20.0, 10.0, 20.0 });
		SwingUtilities.invokeAndWait(() -> map[0].redraw(false));
		assertArrayEquals(new double[] { 10.0, 20.0, 10.0, 20.0 }, axes.getZoom());
		SwingUtilities.invokeAndWait(() -> map[0].redraw(true));
		assertNull(axes.getZoom());
	}

	/** The import form can be accepted (its OK button was disabled for good) */
	@Test
	void importFormCanBeAccepted() throws Exception
	{
		ImportDialog form = new ImportDialog();
		// refreshState recomputes the OK button's enabled state on a fresh form.
		form.refreshState();
		assertTrue(form.okButton.isEnabled());
		form.dispose();
	}

	/** Overlapping offset windows made for every offset and every window that holds it, also one that starts at the offset */
	@Test
	void offsetWindowsHoldEverySample()
	{
		TracePickingWidget widget = new TracePickingWidget();
		// RangeTableModel is an inner class, so it is created through a widget instance.
		TracePickingWidget.RangeTableModel model = widget.new RangeTableModel();
		model.bucketWidth = 100;
		// Width 100 at 75 % overlap starts a window every 25; once offset 160 is added the starts
		// run 0, 25, ..., 150, seven in all.
		model.overlapPercent = 75;
		model.addSample(10, 1);
		model.addSample(160, 2);
		assertEquals(7, model.buckets.size(), "windows from 0, 25, ... 150");
		assertEquals(1, model.buckets.get(0).count, "the first offset is kept");
		assertEquals(4, model.buckets.stream().filter(bucket -> bucket.count > 0 && bucket.values.getLong(bucket.count - 1) == 2).count(), "160 lies in the windows from 75, 100, 125 and 150");

		TracePickingWidget.RangeTableModel steps = widget.new RangeTableModel();
		steps.bucketWidth = 20;
		// Width 20 at 42 % overlap steps by 20 * 0.58 = 11.6, so window 25 starts at 290 computed
		// in floating point; a sample exactly at that start must still be counted.
		steps.overlapPercent = 42;
		steps.addSample(290, 3);
		assertEquals(1, steps.buckets.get(25).count, "290 lies in the window from 290 (25 steps of 11.6)");
	}
}
