package com.BrasaLin.Windows.Menus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Refraction.DelayTime.DelayKindSetting;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.InteractiveModel.PickModel;
import com.BrasaLin.Windows.Java2D.Ensemble.EnsemblePane;
import com.BrasaLin.Windows.Java2D.UserEventHandler.CmpSelectionHandler;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeOptions;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayValueDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.PicksDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.TimeModeDialog;
import com.BrasaLin.Windows.Refraction.Picking.NewColumnDialog;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalComponent;
import com.BrasaLin.Windows.Refraction.Tomography.InteractiveTomographyPanel;
import com.BrasaLin.Windows.Segy.PathPickerDialog;
import com.BrasaLin.Windows.Shared.FileSelectorWidget;
import com.BrasaLin.Windows.Shared.RadioButtonWidget;
import com.BrasaLin.Windows.Stack.AboutPane;
import com.BrasaLin.Windows.Stack.SettingsPane;
import com.BrasaLin.Windows.Stack.StackMenu;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Jobs of the menus on the main window's bar, each through the class its item reaches. The picking menu's own
 * items can't be used (its constructor compares a setting read by a hidden key with a hidden default), so its
 * jobs run their dialogs and the project the way its handler does.
 */
public class MenuJobsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception
	{
		for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass())
			try
			{
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				return (T) field.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		throw new NoSuchFieldException(name);
	}

	static void click(ActionListener listener, Object source)
	{
		listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, null));
	}

	/** The refraction menu's project info item prints the open project's folder and name */
	@Test
	void projectInfoPrinted() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		JMenu menu = StartTest.menuOf(window.getJMenuBar(), RefractionMenu.class);
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try
		{
			SwingUtilities.invokeAndWait(() -> menu.getItem(1).doClick());
		}
		finally
		{
			System.setOut(out);
		}
		assertTrue(printed.toString().startsWith(context.projectPath()));
		assertTrue(printed.toString().contains(context.projectName()));
		window.dispose();
	}

	/** Refresh reads the shot and receiver tables from the project database again and maps their ids to rows */
	@Test
	void refreshReadsTheStationTables() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		for (String table : new String[] { "shots", "receivers" })
		{
			context.getDatabase().executeUpdate("CREATE TABLE " + table + " (id integer, x double precision)");
			context.getDatabase().executeUpdate("INSERT INTO " + table + " VALUES (7, 0.0), (9, 50.0)");
		}
		assertEquals(0, context.shotTable().row_count());
		context.refresh();
		assertEquals(2, context.shotTable().row_count());
		assertEquals(1, context.getShotMap().get(9));
		assertEquals(50.0, context.receiverTable().getDouble(context.getReceiverMap().get(9), 1), 1e-9);
	}

	/** A new pick column of the name given, filled with -9999 (its prefix is a hidden string) */
	@Test
	void newPickColumnAdded() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		Ensemble shot = TestEnsembles.ensemble(3, 4, 2.0f, (trace, time) -> time);
		TraceTable_Huge table = new TraceTable_Huge(context.projectPath(), "traces", shot, 4);
		table.appendEnsemble(shot);
		table.finishedAppending(null);
		context.reloadTraceTable();
		ITraceTable traces = context.getTraceTable();
		assertEquals(3, traces.rowCount());
		int columns = traces.column_count();
		NewColumnDialog dialog = new NewColumnDialog();
		((JTextField) field(dialog, "nameField")).setText("early");
		click(dialog, field(dialog, "okButton"));
		assertTrue(dialog.accepted);
		assertEquals(columns + 1, traces.column_count());
		assertTrue(traces.column_name(columns).endsWith("early"));
		for (long row = 0; row < traces.rowCount(); row++)
			assertEquals(-9999.0f, traces.getFloat(row, columns));
	}

	/** The SEG-Y path picker keeps the path chosen when OK is pressed */
	@Test
	void segyPathPicked() throws Exception
	{
		PathPickerDialog dialog = new PathPickerDialog();
		((FileSelectorWidget) field(dialog, "pathField")).setPath("/data/line.sgy");
		click(dialog, field(dialog, "okButton"));
		assertTrue(dialog.accepted);
		assertEquals("/data/line.sgy", dialog.selectedPath);
	}

	/** The picks dialog adds layers with their start offsets and keeps them in the project's delay-time solution; an open traces view shows them */
	@Test
	void delayTimePicksKept() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		PicksDialog[] dialog = new PicksDialog[2];
		Object[] typedRange = new Object[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[1] = new PicksDialog(DelayTimeOptions.PickKind.Traces, false);
			dialog[0] = new PicksDialog(DelayTimeOptions.PickKind.Picks, false);
			click(dialog[0], (JButton) callQuietly(() -> field(dialog[0], "addButton")));
			click(dialog[0], (JButton) callQuietly(() -> field(dialog[0], "addButton")));
			// the second layer's start typed into its cell: the first layer's range ends there
			((JTable) callQuietly(() -> field(dialog[0], "table"))).setValueAt("1500", 1, 1);
			typedRange[0] = ((JTable) callQuietly(() -> field(dialog[0], "table"))).getValueAt(0, 2);
			click(dialog[0], (JButton) callQuietly(() -> field(dialog[0], "okButton")));
		});
		DelayTimeCalculator calculator = context.calculator();
		assertEquals(2, calculator.count());
		assertEquals(1500.0, calculator.getStartOffset(2), 1e-9);
		assertEquals("1500", typedRange[0], "the first layer's range ends where the second's typed start is");
		assertTrue(!dialog[0].isDisplayable(), "OK closes the dialog");
		javax.swing.table.DefaultTableModel traces = field(dialog[1], "model");
		assertEquals(2, traces.getRowCount());
		assertEquals(1500.0, traces.getValueAt(0, 2), "the layer's offset range");
		RefractionProjects.open();
		SwingUtilities.invokeAndWait(() -> {});
		dialog[1].dispose();
		assertEquals(0, traces.getRowCount(), "the layers of the project opened next");
	}

	interface Call
	{
		Object call() throws Exception;
	}

	static Object callQuietly(Call call)
	{
		try
		{
			return call.call();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}

	/** The delay mode chosen in the dialog becomes the project's */
	@Test
	void delayModeChosen() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		TimeModeDialog dialog = new TimeModeDialog();
		((RadioButtonWidget) field(dialog, "modeSelector")).select(1);
		click(dialog, field(dialog, "okButton"));
		assertTrue(dialog.confirmed);
		assertEquals(DelayModeKind.DelayModeOption.JustUseUpholeTime, context.getDelayMode());
	}

	/** The delay kind and the delay velocity (kept within 100 .. 12000) become the project's */
	@Test
	void delayKindAndValueChosen() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		DelayValueDialog dialog = new DelayValueDialog();
		((RadioButtonWidget) field(dialog, "modeSelector")).select(2);
		((JTextField) field(dialog, "valueField")).setText("20000");
		click(dialog, field(dialog, "okButton"));
		assertEquals(DelayKindSetting.DelayKindOption.ShotAndReceiver, context.getDelayKind());
		assertEquals(12000.0, context.getDelayValue(), 1e-9);
	}

	/** The interactive tomography's Eikonal run makes a velocity model of the picks (whatever the gather's reduction) and opens its viewer; a branch's range is drawn reduced */
	@Test
	void interactiveTomographyEikonalRun() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		context.getTomographyModel().reset();
		context.getTomographyModel().addPick(-400.0, 0.0, 0.0, 40.0);
		context.getTomographyModel().addPick(0.0, 0.0, 1500.0, 40.0);
		context.getTomographyModel().addPick(400.0, 0.0, 2500.0, 60.0);
		context.getTomographyModel().setLocation(0.0, 0.0);
		SwingUtilities.invokeAndWait(() -> {
			InteractiveTomographyPanel panel = new InteractiveTomographyPanel();
			panel.handleParameterWidgetChanged(callQuietly(() -> field(panel, "velocitySlider")));
			click(panel, (JButton) callQuietly(() -> field(panel, "eikonalButton")));
		});
		assertNotNull(context.getVelocityModel());
		assertEquals(1500.0, context.getVelocityModel().velocityAt(0.0, 0.0, -40.0), 50.0, "the model takes the picks' velocities");
		assertEquals(2500.0, context.getVelocityModel().velocityAt(400.0, 0.0, -40.0), 50.0, "not the gather's reduction velocity");
		assertEquals(0.0, context.getTomographyModel().getCurrentPick().x, "a pick without a velocity dropped, the current pick stays current");
		PickModel branch = context.getTomographyModel().getCurrentPick();
		branch.points.add(new double[] { 50.0, 30.0 });
		branch.points.add(new double[] { 150.0, 80.0 });
		branch.useVelocity = true;
		branch.velocity = 2000.0;
		Range_Double x = new Range_Double(), y = new Range_Double();
		branch.expandBounds(x, y, 2001);
		assertEquals(5.0, y.rangeMax(), 1e-9, "a branch's range is its reduced times, as drawn");
		List<Component> open = Arrays.asList(window.openComponents());
		assertEquals(1, open.size());
		assertTrue(open.get(0) instanceof EikonalComponent);
		context.setVelocityModel(null);
		window.dispose();
	}

	/** A branch whose ends lie at one offset, refused by the picker, leaves the current pick's velocity, so the run keeps the pick */
	@Test
	@SuppressWarnings("unchecked")
	void interactiveTomographyBranchAtOneOffsetKeepsThePick() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		context.getTomographyModel().reset();
		context.getTomographyModel().addPick(0.0, 0.0, 1500.0, 40.0);
		context.getTomographyModel().addPick(400.0, 0.0, 2500.0, 60.0);
		context.getTomographyModel().setLocation(0.0, 0.0);
		SwingUtilities.invokeAndWait(() -> {
			InteractiveTomographyPanel panel = new InteractiveTomographyPanel();
			CmpSelectionHandler handler = (CmpSelectionHandler) callQuietly(() -> field(panel, "mouseHandler"));
			List<double[]> picks = (List<double[]>) callQuietly(() -> field(handler, "picks"));
			picks.add(new double[] { 100.0, 50.0 });
			picks.add(new double[] { 100.0, 80.0 });
			handler.nodeEvent = true;
			panel.handleGenericObjectListener(handler, null);
			click(panel, (JButton) callQuietly(() -> field(panel, "eikonalButton")));
		});
		assertEquals(1500.0, context.getTomographyModel().getCurrentPick().value);
		assertEquals(1500.0, context.getVelocityModel().velocityAt(0.0, 0.0, -40.0), 50.0, "the model takes the pick's velocity");
		context.setVelocityModel(null);
		window.dispose();
	}

	/** The stack menu's settings, about and ensemble items open their panes on the main window */
	@Test
	void stackMenuPanesOpen() throws Exception
	{
		RefractionProjects.open();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		JMenu menu = StartTest.menuOf(window.getJMenuBar(), StackMenu.class);
		List<Class<?>> opened = new ArrayList<Class<?>>();
		for (int item : new int[] { 0, 1, 3 })
			SwingUtilities.invokeAndWait(() -> menu.getItem(item).doClick());
		for (Component component : window.openComponents())
			opened.add(component.getClass());
		assertEquals(Arrays.asList(SettingsPane.class, AboutPane.class, EnsemblePane.class), opened);
		window.dispose();
	}

	/** The stack menu's Exit closes the main window as its close button does (here it disposes it, where the program ends) */
	@Test
	void stackMenuExitClosesTheMainWindow() throws Exception
	{
		MainWindow window = StartTest.open(SharedApplicationData.x);
		window.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		JMenu menu = StartTest.menuOf(window.getJMenuBar(), StackMenu.class);
		SwingUtilities.invokeAndWait(window::pack);
		assertTrue(window.isDisplayable());
		SwingUtilities.invokeAndWait(() -> menu.getItem(menu.getItemCount() - 1).doClick());
		assertFalse(window.isDisplayable());
	}
}
