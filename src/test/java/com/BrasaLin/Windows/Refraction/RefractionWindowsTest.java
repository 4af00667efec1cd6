package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker;
import com.BrasaLin.Ensemble.Worker.Moveout.MoveoutTrendWorker2;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Action.Import.SegyImport;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.ColumnChecks;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.MoveoutTrend;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Menus.MenuJobsTest;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.event.MouseEvent;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The refraction panels and dialogs on projects of the servers of this machine */
public class RefractionWindowsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * The rebin panel's grid takes in the traces' midpoints, turns about the pivot of a drag, goes back north-up
	 * at their lower left on reset, and on rebin becomes the project's grid (saved, with its fold map over it). The
	 * trace loop that follows reads the hidden id and inline/crossline column names, so it writes nothing.
	 */
	@Test
	void rebinPanelTurnsResetsAndRebinsTheGrid() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		context.getParameters().bool_put("grid_3d", true);
		int[] rebinned = new int[1];
		RefractionPanel3.RefractionListener listener = new RefractionPanel3.RefractionListener()
		{
			public void onCancel(RefractionPanel3 sender)
			{
			}

			public void onRebinned(RefractionPanel3 sender)
			{
				rebinned[0]++;
			}
		};
		RefractionPanel3[] panel = new RefractionPanel3[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new RefractionPanel3(false, listener, false));
		Grid3D_Conversion grid = panel[0].grid;
		assertEquals(1617, grid.inlineMin());
		assertEquals(1622, grid.inlineMax());
		assertEquals(6789, grid.crosslineMax());

		panel[0].mouseHandler.angle = Math.PI / 2;
		panel[0].mouseHandler.pivotX = 1619.25;
		panel[0].mouseHandler.pivotY = 6789.0;
		SwingUtilities.invokeAndWait(() -> panel[0].handleGenericObjectListener(panel[0].mouseHandler, null));
		assertEquals(90.0, grid.inlineAngle(), 1e-9);
		grid.setWorldLocation(1619.25, 6789.0);
		assertEquals(1619, grid.P, "the pivot keeps its bin");
		assertEquals(6789, grid.Q);
		assertEquals(1, grid.numInline(), "the midpoints run along the crossline axis now");
		assertEquals(6, grid.numCrossline());
		SwingUtilities.invokeAndWait(() -> {
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
				panel[0].mouseHandler.handleMouse(panel[0].plotView.getCanvas(), new MouseEvent(panel[0].plotView.getCanvas(), id, 0, MouseEvent.BUTTON1_DOWN_MASK, 9, 9, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(90.0, grid.inlineAngle(), 1e-9, "a click draws no direction: the grid keeps its turn");
		PlotCanvas c = panel[0].plotView.getCanvas();
		int b1 = MouseEvent.BUTTON1_DOWN_MASK, b3 = MouseEvent.BUTTON3_DOWN_MASK;
		SwingUtilities.invokeAndWait(() -> {
			c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, b1, 9, 9, 1, false, 1));
			c.mouseDragged(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, 0, b1, 30, 9, 1, false));
			c.mousePressed(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, b1 | b3, 30, 9, 1, false, 3));
			c.mouseReleased(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, b3, 30, 9, 1, false, 1));
		});
		assertEquals(0.0, grid.inlineAngle(), 1e-9, "a right press in a drag keeps its start: the grid turns to the drag");

		SwingUtilities.invokeAndWait(() -> panel[0].resetVelocity());
		assertEquals(0.0, grid.inlineAngle(), 1e-9);
		assertEquals(1617.25, grid.originX(), 1e-9);
		assertEquals(6789.0, grid.originY(), 1e-9);

		panel[0].mouseHandler.angle = Math.PI / 6;
		SwingUtilities.invokeAndWait(() -> panel[0].handleGenericObjectListener(panel[0].mouseHandler, null));
		SwingUtilities.invokeAndWait(() -> panel[0].rebin(false));
		Grid3D_Conversion project = context.getGridConversion();
		assertEquals(30.0, project.inlineAngle(), 1e-9);
		assertEquals(grid.originX(), project.originX(), 1e-9);
		assertEquals(grid.inlineMin(), project.inlineMin());
		assertEquals(grid.crosslineMax(), project.crosslineMax());
		assertEquals(project.numInline(), context.getBinningGrid().numInline());
		assertEquals(project.numCrossline(), context.getBinningGrid().numCrossline());
		Grid3D_Conversion saved = new Grid3D_Conversion();
		assertTrue(saved.read(context.projectPath() + "grid.xml"));
		assertEquals(30.0, saved.inlineAngle(), 1e-9);
		assertEquals(0, rebinned[0], "the trace loop stops at the hidden column names");
	}

	/**
	 * The rebin panel's shot and receiver layers name their x and y columns by hidden strings, so they find no
	 * columns and draw nothing (they drew the tables' first two columns, id against x, and the map took them in)
	 */
	@Test
	void rebinMapLayersWithHiddenColumnNamesDrawNothing() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		for (String table : new String[] { "shots", "receivers" })
		{
			context.getDatabase().executeUpdate("CREATE TABLE " + table + " (id integer, x double precision, y double precision)");
			context.getDatabase().executeUpdate("INSERT INTO " + table + " VALUES (100, 1617.0, 6789.0), (101, 1620.0, 6789.0)");
		}
		context.refresh();
		RefractionPanel3[] panel = new RefractionPanel3[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new RefractionPanel3(false, null, false));
		double[] bounds = panel[0].plotView.getCanvas().getDataBounds();
		assertFalse(bounds[0] <= 101 && bounds[1] >= 100, "no point at an id");
	}

	/**
	 * As far as it runs: the plot wrapper that ends the SEG-Y import rebins the project (no traces yet) and
	 * closes by itself. The import itself stops at its dictionary parameter, whose key is a hidden string.
	 */
	@Test
	void segyImportEndsInAWrapperThatClosesItself() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		Table_Memory columns = new Table_Memory();
		columns.column_append(Tools_Ensemble.shotXName, DataType.Double);
		new TraceTable_Huge(context.projectPath(), "traces", columns, 4).finishedAppending(null);
		context.reloadTraceTable();

		SegyImport action = new SegyImport();
		assertFalse(action.execute(new ActionStatus()));
		assertTrue(action.hasError);
		assertEquals(0, context.getTraceTable().rowCount());

		WrapperDialog dialog = RefractionProjects.show(WrapperDialog.class, () -> new WrapperDialog(false, true));
		try
		{
			for (int wait = 0; wait < 500 && dialog.isDisplayable(); wait++)
				Thread.sleep(10);
			assertFalse(dialog.isDisplayable(), "it rebins after two ticks and closes");
		}
		finally
		{
			SwingUtilities.invokeAndWait(dialog::dispose);
		}
	}

	/** The travel times at the velocity go into a copy of the project's binning grid, which keeps its values */
	@Test
	void timeMapLeavesTheProjectGrid() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		ColumnChecks.ensureHeaderInfo(context.getGridConversion());
		context.getBinningGrid().fill(5.0f);
		RefractionPanel[] panel = new RefractionPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new RefractionPanel();
			panel[0].velocityField.setText("2000");
			panel[0].computeButton.doClick();
		});
		assertEquals(6, context.getBinningGrid().numInline());
		for (float[] row : context.getBinningGrid().getValues())
			for (float value : row)
				assertEquals(5.0f, value);
		assertEquals(3, panel[0].mapWidget.getCanvas().getPaintables().size(), "the times, the shots and the receivers");
	}

	/**
	 * The project's moveout trend is accumulated from its traces and picks, but it reads them by
	 * header names that are hidden strings, so it takes in none: the Refraction grid panel's time map is 0 everywhere, and
	 * both trend steps of a sequence leave the traces where they are
	 */
	@Test
	void moveoutTrendStopsAtItsHiddenHeaderNames() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		ITraceTable traces = context.getTraceTable();
		int pick = traces.column_append(DelayTimeAutoPicker.PICK_NAME, DataType.Float);
		for (long row = 0; row < traces.rowCount(); row++)
			traces.putFloat(row, pick, 100.0f + 50.0f * row);
		ColumnChecks.ensureHeaderInfo(context.getGridConversion());
		MainWindow window = StartTest.open(SharedApplicationData.x);
		JMenu panels = window.getJMenuBar().getMenu(1);
		SwingUtilities.invokeAndWait(() -> {
			StartTest.components(panels.getPopupMenu(), AbstractButton.class).stream().filter(item -> "Refraction grid".equals(item.getText())).findFirst().get().doClick();
			RefractionPanel panel = (RefractionPanel) window.openComponents()[0];
			panel.velocityField.setText("2000");
			panel.computeButton.doClick();
		});
		RefractionPanel panel = (RefractionPanel) window.openComponents()[0];
		BinningGrid times = MenuJobsTest.field(panel.mapWidget.getCanvas().getPaintables().get(0).paintable, "grid");
		assertEquals(6, times.numInline());
		for (float[] row : times.getValues())
			for (float value : row)
				assertEquals(0.0f, value);
		Ensemble out = TestEnsembles.run(TestEnsembles.ensemble(3, 8, 4.0f, (i, t) -> t), new MoveoutTrendWorker(), new MoveoutTrendWorker2());
		for (int i = 0; i < 3; i++)
			assertEquals(0.0, out.trace(i).data().getFirstSampleCoord_WithShifts(), 1e-9);
		window.dispose();
	}

	/** As far as it runs: the static column's name is checked. The elevation column's name is a hidden string. */
	@Test
	void staticsDialogChecksTheName() throws Exception
	{
		RefractionProjects.open();
		RefractionDialog dialog = RefractionProjects.show(RefractionDialog.class, RefractionDialog::new);
		boolean[] enabled = new boolean[3];
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText("ab");
			enabled[0] = dialog.okButton.isEnabled();
			dialog.nameField.setText("abc1");
			enabled[1] = dialog.okButton.isEnabled();
			dialog.nameField.setText("1abc");
			enabled[2] = dialog.okButton.isEnabled();
			dialog.cancelButton.doClick();
		});
		assertFalse(enabled[0], "three characters at least");
		assertTrue(enabled[1]);
		assertFalse(enabled[2], "not starting with a digit");
		assertFalse(dialog.isDisplayable());
	}

	/** A receiver table whose rows can't be computed (it lacks the elevation column) stops the statics: the shots get no column and the dialog stays open */
	@Test
	void staticsStopAtATableThatFails() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		Table_Abstract receivers = context.receiverTable();
		receivers.column_append("receiver_id", DataType.Int);
		receivers.putInt(receivers.row_increment(), 0, 7);
		int shotColumns = context.shotTable().column_count();
		RefractionDialog dialog = RefractionProjects.show(RefractionDialog.class, RefractionDialog::new);
		SwingUtilities.invokeAndWait(() -> {
			dialog.nameField.setText("abc1");
			dialog.okButton.doClick();
		});
		assertTrue(dialog.isDisplayable());
		assertEquals(shotColumns, context.shotTable().column_count());
		SwingUtilities.invokeAndWait(dialog.cancelButton::doClick);
	}

	/** As far as it runs: the trace columns are offered. The shot and receiver tables' names are hidden strings. */
	@Test
	void traceExportOffersTheTraceColumns() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		TraceExportDialog[] dialog = new TraceExportDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new TraceExportDialog();
			dialog[0].loadColumnLists();
		});
		assertEquals(context.getTraceTable().column_count(), dialog[0].traceColumnList.getModel().getSize());
		assertEquals(context.getTraceTable().column_name(0), dialog[0].traceColumnList.getModel().getElementAt(0));
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
	}

	/** After the warning is confirmed, every trace gets the constant in the column chosen, a Double column at its full precision */
	@Test
	void columnFillWritesTheConstant() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		ITraceTable traces = context.getTraceTable();
		int column = traces.column_indexOfColumn(Tools_Ensemble.shotIdName);
		ColumnFillDialog[] dialog = new ColumnFillDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new ColumnFillDialog();
			dialog[0].loadColumns();
			dialog[0].columnCombo.setSelectedItem(Tools_Ensemble.shotIdName);
			dialog[0].valueField.setText("77");
		});
		RefractionProjects.answerOk(dialog[0]::applyChange, 1);
		for (int wait = 0; wait < 500 && !dialog[0].applied; wait++)
			Thread.sleep(10);
		assertTrue(dialog[0].applied);
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(77, traces.getInt(row, column));

		int northing = traces.column_indexOfColumn(Tools_Ensemble.shotYName);
		SwingUtilities.invokeAndWait(() -> {
			dialog[0].applied = false;
			dialog[0].columnCombo.setSelectedItem(Tools_Ensemble.shotYName);
			dialog[0].valueField.setText("6543210.3");
		});
		RefractionProjects.answerOk(dialog[0]::applyChange, 1);
		for (int wait = 0; wait < 500 && !dialog[0].applied; wait++)
			Thread.sleep(10);
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(6543210.3, traces.getDouble(row, northing), 1e-6, "a Double column (a line's northing) keeps its full precision");
	}

	/** A moveout trend cell read from its file record has the offset bins of the record */
	@Test
	void trendCellReadsItsBins() throws Exception
	{
		File file = Files.createTempFile("cell", ".bin").toFile();
		file.deleteOnExit();
		try (RandomAccessFile out = new RandomAccessFile(file, "rw"))
		{
			out.writeInt(6647433);
			out.writeInt(1000);
			out.writeDouble(5000.0);
			out.writeDouble(10000.0);
			out.writeDouble(1000.0);
			out.writeInt(3);
			for (double offset : new double[] { 500.0, 1500.0, 2500.0 })
				out.writeDouble(offset);
			out.seek(0);
			MoveoutTrend.TrendCell cell = new MoveoutTrend.TrendCell(out);
			assertEquals(3, cell.bins.size());
			assertEquals(2500.0, cell.bins.get(2).offset);
		}
	}
}
