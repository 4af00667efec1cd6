package com.BrasaLin.Application;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.AVO.SeismicProject;
import com.BrasaLin.Action.ActionRunner;
import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.Geometry.GeometryExportAction;
import com.BrasaLin.Action.Import.ImportCsvTable;
import com.BrasaLin.Action.Import.SegyImportAction;
import com.BrasaLin.Action.Import.SegyImportAction2;
import com.BrasaLin.Action.JDBC.TraceTableColumnLoader;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeBinning;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeGridBuilder;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeInversionAction;
import com.BrasaLin.Action.Refraction.DelayTime.DelayTimeScale;
import com.BrasaLin.Echos.XtParadigmSurvey;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver;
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
import com.BrasaLin.Windows.Refraction.Uphole.TableNamePage;
import com.BrasaLin.Windows.Stack.RefractionStackDialog;
import com.BrasaLin.Windows.Synthetic.SignalDesignerTest;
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
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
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

	/** Each Project item opens its wizard at its first page; the stack dialog */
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

	/** On a project with no table the uphole import's first page lists none and, a name typed, waits for a source table */
	@Test
	void upholeImportWaitsForASourceTable() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		assertTrue(context.getTableNames().isEmpty());
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int failures = ExceptionMonitor.instance().getRowCount();
		WizardDialog wizard = RefractionProjects.show(WizardDialog.class, find(projectMenu(window).getPopupMenu(), "Uphole table import")::doClick);
		TableNamePage page = StartTest.components(wizard, TableNamePage.class).get(0);
		SwingUtilities.invokeAndWait(() -> StartTest.components(page, JTextField.class).get(0).setText("upholes"));
		assertFalse(page.canProceed());
		for (int i = failures; i < ExceptionMonitor.instance().getRowCount(); i++)
			for (StackTraceElement at : ExceptionMonitor.instance().getEntry(i).getException().getStackTrace())
				assertFalse(at.getClassName().startsWith(TableNamePage.class.getPackageName()), "the page and the wizard's other pages fail nowhere");
		SwingUtilities.invokeAndWait(wizard::dispose);
		window.dispose();
	}

	/** The Echos attributes wizard's survey page asks the Echos stand-in for the survey, which refuses (not installed), so the wizard stays there */
	@Test
	void echosAttributesStopAtTheStandIn() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		WizardDialog wizard = RefractionProjects.show(WizardDialog.class, find(projectMenu(window).getPopupMenu(), "Echos attributes")::doClick);
		TimePage page = StartTest.components(wizard, TimePage.class).get(0);
		ArrayList<JTextField> fields = StartTest.components(page, JTextField.class);
		ArrayList<JButton> buttons = StartTest.components(wizard.getContentPane(), JButton.class);
		SwingUtilities.invokeAndWait(() -> {
			fields.get(0).setText("survey");
			fields.get(1).setText("key");
			buttons.get(buttons.size() - 1).doClick();
		});
		assertTrue(StartTest.components(page, JLabel.class).stream().anyMatch(label -> String.valueOf(label.getText()).endsWith(XtParadigmSurvey.NOT_INSTALLED)));
		assertFalse(wizard.finished);
		close(wizard);
		window.dispose();
	}

	/** Each Project action item runs its action on the open project, its progress shown */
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

	/** A summary file that can't be written (its folder is a plain file) fails the export */
	@Test
	void geometryExportFailsWhenItsFileCannotBeWritten() throws Exception
	{
		GeometryExportAction export = new GeometryExportAction();
		export.exportPath = Files.createTempFile("plain", "") + java.io.File.separator;
		assertFalse(export.execute(new ActionStatus()));
	}

	/** The Trace table item shows the trace table with a row-number column, and after a Refresh or an Open the table opened anew */
	@Test
	void traceTableItemShowsTheTraceTable() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), "Trace table")::doClick);
		SwingUtilities.invokeAndWait(window::pack);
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
	 * The per-layer pick files and the ray-traced velocity column (on a velocity model of the project) scan the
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
				Arrays.fill(column, 2000f);
		context.setVelocityModel(new VelocityModel(1600, 6770, -30, 10, velocity));
		MainWindow window = StartTest.open(SharedApplicationData.x);
		ExceptionMonitor monitor = ExceptionMonitor.instance();
		for (String item : new String[] { "Per-layer pick files", "Ray-traced velocity column" })
		{
			int count = monitor.getRowCount();
			SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), item)::doClick);
			Exception stop = monitor.getEntry(count).getException();
			assertTrue(stop instanceof IndexOutOfBoundsException && Arrays.stream(stop.getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("scanRows")), item);
			for (int i = count; i < monitor.getRowCount(); i++)
				assertSame(stop, monitor.getEntry(i).getException(), item + " fails nowhere else");
		}
		context.setVelocityModel(null);
		window.dispose();
	}

	/**
	 * Station mislocation on the shot gather the picking shows (3 traces with picks) ends at once, as the header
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
	 * Each station's velocities at its delay time 11 +- 2 ms (V1 1000, V2 2000 m/s) go into two columns appended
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
			assertTrue(Arrays.stream(ExceptionMonitor.instance().getEntry(i).getException().getStackTrace()).anyMatch(frame -> frame.getMethodName().equals("updateRows")));
		window.dispose();
	}

	/** The delay-time panel's choose button opens the model chooser */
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

	/** The SEG-Y file's traces are not binned, as their coordinate entries are hidden (SpatialBinner:49), so no trace is nearest */
	@Test
	void nearestTraceFindsNoBinnedTrace() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		File segy = RefractionProjects.segyFile(Files.createTempDirectory("segy").toFile());
		assertEquals("null", drive(find(projectMenu(window).getPopupMenu(), "Nearest trace"), segy, "1617 6789", null));
		window.dispose();
	}

	/** The stations' id column is hidden (TableFileLoader:106), so reading the receiver and shot ids fails */
	@Test
	void stationValuesStopAtTheHiddenIdColumn() throws Exception
	{
		RefractionProjects.open();
		DelayTimeWindowsTest.stations();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int before = ExceptionMonitor.instance().getRowCount();
		SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), "Load station values")::doClick);
		assertEquals(before + 2, ExceptionMonitor.instance().getRowCount());
		assertTrue(raisedIn(before, com.BrasaLin.Refraction.TableFileLoader.class, "loadValuesFromFile") instanceof IndexOutOfBoundsException);
		window.dispose();
	}

	/** The store's grid files are named by hidden suffixes (HorizonStore:49) */
	@Test
	void horizonGridStopsAtTheHiddenGridSuffix() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		File store = Files.write(Files.createTempFile("horizons", ""), new byte[64]).toFile();
		int before = ExceptionMonitor.instance().getRowCount();
		drive(find(projectMenu(window).getPopupMenu(), "Horizon grid"), store, "0");
		assertEquals("Can't read the grid " + store + "null", ExceptionMonitor.instance().getEntry(before).getException().getMessage());
		window.dispose();
	}

	/** The (time, Vrms) lines are tested for the hidden keyed-line marker (VelocityTable:313) */
	@Test
	void velocityFunctionStopsAtTheHiddenMarker() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		File picks = Files.writeString(Files.createTempFile("picks", ".txt"), "1000 2000\n2000 2500\n").toFile();
		int before = ExceptionMonitor.instance().getRowCount();
		SignalDesignerTest.chooseFile(find(projectMenu(window).getPopupMenu(), "Velocity function"), picks);
		assertTrue(raisedIn(before, com.BrasaLin.Velocity.VelocityTable.class, "loadFromFile") instanceof NullPointerException);
		window.dispose();
	}

	/** The spline table's key and coordinate columns are hidden (SplineTable:126) */
	@Test
	void splineTableStopsAtTheHiddenKeyColumn() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		context.getDatabase().executeUpdate("CREATE TABLE points (id integer, x double precision)");
		context.getDatabase().executeUpdate("INSERT INTO points VALUES (7, 0.0), (9, 50.0)");
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int before = ExceptionMonitor.instance().getRowCount();
		drive(find(projectMenu(window).getPopupMenu(), "Spline table"), null, "points");
		assertTrue(raisedIn(before, com.BrasaLin.Geometry.SplineTable.class, "<init>") instanceof IndexOutOfBoundsException);
		window.dispose();
	}

	/** Its header entries name nothing, and its progress line's format is hidden (WaveEquationTomography:244) */
	@Test
	void waveEquationTracesStopAtTheHiddenProgressFormat() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		context.setSolver(new TravelTimeSolver(100.0, new float[] { 0f, 50f }, new float[] { 1000f, 2000f }));
		context.setActiveEnsemble(TestEnsembles.ensemble(3, 10, 4.0f, (i, t) -> i + t));
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int before = ExceptionMonitor.instance().getRowCount();
		SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), "Wave-equation traces")::doClick);
		Exception stop = raisedIn(before, com.BrasaLin.WaveEquation.WaveEquationTomography.class, "runInversion");
		assertTrue(stop instanceof NullPointerException);
		assertEquals("java.util.Formatter", stop.getStackTrace()[0].getClassName());
		context.setActiveEnsemble(null);
		window.dispose();
	}

	/**
	 * Clicks the item, picks the file (when given) in the chooser it opens and answers the option panes it then
	 * shows in turn with the texts; returns the last pane's message
	 */
	static Object drive(AbstractButton item, File file, String... answers) throws Exception
	{
		SwingUtilities.invokeLater(item::doClick);
		if (file != null)
		{
			JFileChooser chooser = shown(JFileChooser.class);
			SwingUtilities.invokeAndWait(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
		}
		Object message = null;
		for (String answer : answers)
		{
			JOptionPane pane = shown(JOptionPane.class);
			message = pane.getMessage();
			SwingUtilities.invokeAndWait(() -> { pane.setInputValue(answer); pane.setValue(JOptionPane.OK_OPTION); });
		}
		SwingUtilities.invokeAndWait(() -> { });
		return message;
	}

	static <T> T shown(Class<T> type) throws Exception
	{
		for (int wait = 0; wait < 1000; wait++)
		{
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing() && !StartTest.components((JDialog) window, type).isEmpty())
					return StartTest.components((JDialog) window, type).get(0);
			Thread.sleep(10);
		}
		throw new AssertionError(type.getSimpleName() + " never showed");
	}

	/**
	 * AVO project opens the AVO project of the folder chosen, by its name below the AVO projects' folder. It
	 * stops at a hidden key, the file table's type (SeismicProject.java:1328), before its file table is read, and leaves no project open.
	 */
	@Test
	void avoProjectOpensTheChosenFolder() throws Exception
	{
		File folder = new File(SharedApplicationData.avoProjectPath(), "survey");
		folder.mkdirs();
		RefractionProjects.segyFile(folder);
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int failures = ExceptionMonitor.instance().getRowCount();
		String driver = SharedApplicationData.singleton().databaseDriver();
		try
		{
			SignalDesignerTest.chooseFile(find(projectMenu(window).getPopupMenu(), "AVO project"), folder);
			assertThrows(NullPointerException.class, () -> SeismicProject.getInstance().openProject("survey"), "the failed open left no project open: the next one stops where it did");
		}
		finally
		{
			// the project's config names the program's database driver by a hidden key: it set none
			SharedApplicationData.singleton().setDatabaseDriver(driver);
		}
		assertEquals(folder.getPath(), SeismicProject.getInstance().getProjectPath());
		Exception stop = raisedIn(failures, SeismicProject.class, "loadFileTable");
		assertTrue(stop instanceof NullPointerException && stop.getStackTrace()[0].getMethodName().equals("loadFileTable"), "the file table's type, by a hidden key, is null");
		window.dispose();
	}

	/**
	 * Export AVO project writes the open project's trace table to a text file and reads it back as the
	 * trace table in the action window. The file's folder, name and suffix are hidden strings, so it is written as
	 * "nullnullnull" in the working folder (TraceTableExport.java:44); the import reads it and stops at the first
	 * hidden type suffix (ImportCsvTable.java:123), before it closes the open trace table.
	 */
	@Test
	void avoExportWritesTheTraceTableAndReadsItBack() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		ITraceTable traces = context.getTraceTable();
		StringBuilder first = new StringBuilder();
		for (int j = 0; j < traces.column_count(); j++)
			first.append(traces.getString(0, j));
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int failures = ExceptionMonitor.instance().getRowCount();
		File file = new File("nullnullnull");
		try
		{
			SwingUtilities.invokeAndWait(find(projectMenu(window).getPopupMenu(), "Export AVO project")::doClick);
			ActionRunner runner = SeismicProject.getInstance().getActions();
			for (int i = 0; i < 1000 && (runner.getState(1) == ActionRunner.State.Waiting || runner.getState(1) == ActionRunner.State.Running); i++)
				Thread.sleep(10);
			assertEquals(ActionRunner.State.Done, runner.getState(0));
			java.util.List<String> lines = Files.readAllLines(file.toPath(), java.nio.charset.Charset.defaultCharset());
			assertEquals(1 + RefractionProjects.TRACES, lines.size(), "the header and a line a trace");
			assertEquals(first.toString(), lines.get(1));
			assertEquals(ActionRunner.State.Failed, runner.getState(1));
			assertTrue(raisedIn(failures, ImportCsvTable.class, "execute") instanceof NullPointerException);
			assertSame(traces, context.getTraceTable(), "an import that fails on the header keeps the trace table open as it was");
		}
		finally
		{
			file.delete();
			window.dispose();
		}
	}

	/** The first exception the monitor took since the count whose trace passes through the method of the class */
	public static Exception raisedIn(int since, Class<?> type, String method)
	{
		ExceptionMonitor monitor = ExceptionMonitor.instance();
		for (int i = since; i < monitor.getRowCount(); i++)
			for (StackTraceElement frame : monitor.getEntry(i).getException().getStackTrace())
				if (frame.getClassName().equals(type.getName()) && frame.getMethodName().equals(method))
					return monitor.getEntry(i).getException();
		return null;
	}

	public static JMenu projectMenu(MainWindow window)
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

	public static AbstractButton find(Container container, String text)
	{
		return StartTest.components(container, AbstractButton.class).stream().filter(button -> text.equals(button.getText())).findFirst().get();
	}
}
