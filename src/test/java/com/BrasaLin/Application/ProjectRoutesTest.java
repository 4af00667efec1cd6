package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.Geometry.GeometryExportAction;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Action.Import.SegyImportAction2;
import com.BrasaLin.Action.JDBC.TraceTableColumnLoader;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeBinning;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeInversionAction;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeScale;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VelocityModel;
import com.BrasaLin.Windows.Action.ActionProgressDialog;
import com.BrasaLin.Windows.Echos.TimePage;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePanel;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeWindowsTest;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChoicePage;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChooserDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DatumSettingsPage;
import com.BrasaLin.Windows.Refraction.Import.WizardEchos.KeyEntryPage;
import com.BrasaLin.Windows.Refraction.Import.WizardSegy.SegyFileWizardPage;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Stack.RefractionStackDialog;
import com.BrasaLin.Windows.Wizard.WizardDialog;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The routes from the main window to the wizards and dialogs that nothing else opens; each is shown, then closed */
public class ProjectRoutesTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** J198, J199, J224, J225, J285, J286: each Project item opens its wizard at its first page; J244: the stack dialog */
	@Test
	void projectItemsOpenTheirWizards() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		JMenu project = projectMenu(window);
		Object[][] routes = { { "Delay-time statics", DatumSettingsPage.class }, { "Delay-model table", ModelChoicePage.class },
				{ "SEG-Y import wizard", SegyFileWizardPage.class }, { "Echos trace import", KeyEntryPage.class }, { "Echos attributes", TimePage.class } };
		for (Object[] route : routes)
		{
			AbstractButton item = find(project.getPopupMenu(), (String) route[0]);
			WizardDialog wizard = RefractionProjects.show(WizardDialog.class, item::doClick);
			assertTrue(StartTest.components(wizard, (Class<?>) route[1]).stream().anyMatch(page -> ((Component) page).isShowing()), route[0] + " shows its first page");
			SwingUtilities.invokeAndWait(wizard::dispose);
		}
		close(RefractionProjects.show(RefractionStackDialog.class, find(project.getPopupMenu(), "Stack line")::doClick));
		window.dispose();
	}

	/** J255-J262: each Project action item runs its action on the open project, its progress shown */
	@Test
	void projectItemsRunTheirActions() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		JMenu project = projectMenu(window);
		Object[][] routes = { { "Export geometry of all projects", GeometryExportAction.class }, { "2-D line SEG-Y import", SegyImportAction.class },
				{ "SEG-Y import with header table", SegyImportAction2.class }, { "Trace column from SQL", TraceTableColumnLoader.class },
				{ "Delay-time velocities", DelayTimeBinning.class }, { "Delay-time layer scale", DelayTimeScale.class },
				{ "Delay-time inversion", DelayTimeInversionAction.class }, { "Delay-time velocity grids", DelayTimeGridBuilder.class } };
		for (Object[] route : routes)
		{
			ActionProgressDialog dialog = RefractionProjects.show(ActionProgressDialog.class, find(project.getPopupMenu(), (String) route[0])::doClick);
			assertTrue(((Class<?>) route[1]).isInstance(context.getActionRunner().getAction(0)), (String) route[0]);
			close(dialog);
		}
		window.dispose();
	}

	/** J255: a summary file that can't be written (its folder is a plain file) fails the export */
	@Test
	void geometryExportFailsWhenItsFileCannotBeWritten() throws Exception
	{
		GeometryExportAction export = new GeometryExportAction();
		export.exportPath = Files.createTempFile("plain", "") + java.io.File.separator;
		assertFalse(export.execute(new ActionStatus()));
	}

	/** J269: the Trace table item shows the trace table with a row-number column, and after a Refresh (J5) or an Open the table opened anew */
	@Test
	void traceTableItemShowsTheTraceTable() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), "Trace table")::doClick);
		JTable view = StartTest.components((Container) window.openComponents()[0], JTable.class).get(0);
		ITraceTable traces = context.getTraceTable();
		int last = traces.column_count() - 1;
		assertEquals(RefractionProjects.TRACES, view.getRowCount());
		assertEquals(traces.column_count() + 1, view.getColumnCount());
		assertEquals(traces.column_name(0), view.getColumnName(1));
		assertEquals("4", view.getValueAt(4, 0));
		assertEquals(traces.getString(5, last), view.getValueAt(5, last + 1));
		context.refresh();
		context.getTraceTable().putFloat(5, last, 777);
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(context.getTraceTable().getString(5, last), view.getValueAt(5, last + 1));
		RefractionProjects.open();
		SwingUtilities.invokeAndWait(() -> {});
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(0, view.getRowCount(), "another project's trace table, which has no traces yet");
		window.dispose();
	}

	/**
	 * J267, J268: the per-layer pick files and the ray-traced velocity column (on a velocity model of the project) scan the
	 * open project's trace table, and stop at its first row: the amplitude column's name is hidden (AbstractTraceScanner:290),
	 * so the scan reads column -1 (AbstractTraceScanner:409)
	 */
	@Test
	void traceScannersStopAtTheHiddenAmplitudeColumn() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		float[][][] velocity = new float[4][4][4];
		for (float[][] plane : velocity)
			for (float[] column : plane)
				java.util.Arrays.fill(column, 2000f);
		context.setVelocityModel(new VelocityModel(1600, 6770, -30, 10, velocity));
		MainWindow window = StartTest.open(SharedApplicationData.x);
		ExceptionMonitor monitor = ExceptionMonitor.instance();
		for (String item : new String[] { "Per-layer pick files", "Ray-traced velocity column" })
		{
			int count = monitor.getRowCount();
			SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), item)::doClick);
			Exception stop = monitor.getEntry(count).getException();
			assertTrue(stop instanceof IndexOutOfBoundsException && java.util.Arrays.stream(stop.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("scanRows")), item);
			for (int i = count; i < monitor.getRowCount(); i++)
				assertSame(stop, monitor.getEntry(i).getException(), item + " fails nowhere else");
		}
		context.setVelocityModel(null);
		window.dispose();
	}

	/**
	 * J273: station mislocation on the shot gather the picking shows (3 traces with picks) ends at once, as the header
	 * group of its pick entry is hidden (ColumnWriter:427): no nudge is predicted and no station column written
	 */
	@Test
	void stationMislocationStopsAtTheHiddenPickGroup() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		DelayTimeWindowsTest.stations();
		ITraceTable traces = context.getTraceTable();
		int pick = traces.column_append(DelayTimeAutoPicker.PICK_NAME, DataType.Float);
		for (int row = 0; row < RefractionProjects.TRACES; row++)
			traces.putFloat(row, pick, 100 + 10 * row);
		Ensemble shot = new Ensemble();
		context.ensemble_Shot(shot, 100, false);
		assertEquals(3, shot.traceCount());
		assertTrue(shot.dictionary().getEntryIndex(DelayTimeAutoPicker.PICK_NAME) >= 0);
		context.setActiveEnsemble(shot);
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int columns = context.shotTable().column_count(), count = ExceptionMonitor.instance().getRowCount();
		SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), "Station mislocation")::doClick);
		assertFalse(shot.predictedCoordinates().valid);
		assertEquals(columns, context.shotTable().column_count());
		assertEquals(columns, context.receiverTable().column_count());
		assertEquals(count, ExceptionMonitor.instance().getRowCount());
		context.setActiveEnsemble(null);
		window.dispose();
	}

	/**
	 * J274: each station's velocities at its delay time 11 +- 2 ms (V1 1000, V2 2000 m/s) go into two columns appended
	 * to the station tables (their names hidden), then saving them stops at the hidden name of the column to save
	 * (DelayTimeColumns:65, JdbcDatabase.updateRows reads column -1), for each table
	 */
	@Test
	void anisotropyColumnsAreComputedThenTheirSaveStops() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		DelayTimeWindowsTest.stations();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			int v1 = table.column_append(Pecos.getColNameVel(0), DataType.Double), anisotropy = table.column_append(Pecos.getColNameDtAnisMag(1), DataType.Double);
			for (int row = 0; row < table.row_count(); row++)
			{
				table.putDouble(row, v1, 1000);
				table.putDouble(row, anisotropy, 2);
			}
		}
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int columns = context.shotTable().column_count(), count = ExceptionMonitor.instance().getRowCount();
		SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), "Anisotropy velocity columns")::doClick);
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			assertEquals(columns + 2, table.column_count());
			assertEquals(1153.11, table.getDouble(1, columns), 0.01, "at 9 ms");
			assertEquals(877.90, table.getDouble(1, columns + 1), 0.01, "at 13 ms");
		}
		assertEquals(count + 4, ExceptionMonitor.instance().getRowCount(), "the database and the columns each log the stop");
		for (int i = count; i < count + 4; i++)
			assertTrue(java.util.Arrays.stream(ExceptionMonitor.instance().getEntry(i).getException().getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("updateRows")));
		window.dispose();
	}

	/** J200: the delay-time panel's choose button opens the model chooser */
	@Test
	void delayTimePanelOpensTheModelChooser() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		SwingUtilities.invokeAndWait(() -> window.showComponent(DelayTimePanel.class.getName(), "Delay times", null, true));
		AbstractButton choose = find((Container) window.openComponents()[0], "Choose model");
		close(RefractionProjects.show(ModelChooserDialog.class, choose::doClick));
		window.dispose();
	}

	static JMenu projectMenu(MainWindow window)
	{
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++)
			if ("Project".equals(window.getJMenuBar().getMenu(i).getText()))
				return window.getJMenuBar().getMenu(i);
		return null;
	}

	static void close(Window dialog) throws Exception
	{
		assertTrue(dialog.isShowing());
		SwingUtilities.invokeAndWait(dialog::dispose);
	}

	static AbstractButton find(Container container, String text)
	{
		return StartTest.components(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}
}
