package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Pecos;
import com.PecosCore.Shared.SharedApplicationData;
import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayKindSetting;
import com.BrasaLin.Refraction.DelayTime.DelayModeKind;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Refraction.DelayTime.DelayTimeEditor;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotCanvasTest;
import com.BrasaLin.Windows.Menus.MenuJobsTest;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayRecord;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.DelayTimeModel;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelKind;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelType;
import com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard.ModelChooserDialog;

/**
 * The delay-time menu and the windows it opens: auto-pick of the refractor layers, the settings view,
 * The delay-time flag, the further items, the data view, the model editor's choice of model, the chart
 * view, the summary view. Station values are put into the project's (in-memory) station tables.
 */
public class DelayTimeWindowsTest
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionProjects.open();
	}

	/** Picks of a direct wave (1000 m/s) and two refractors (2000 m/s from 400 m, 4000 m/s from 1600 m) */
	static Ensemble shotWithPicks()
	{
		Ensemble ensemble = new Ensemble();
		EnsembleHeaderDictionary dictionary = ensemble.dictionary();
		int offset = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName, DataType.Double);
		int pick = dictionary.addEntry(EnsembleHeaderDictionary.traceGroup, DelayTimeAutoPicker.PICK_NAME, DataType.Double);
		for (int i = 1; i <= 60; i++)
		{
			double x = 50.0 * i;
			double time = Math.min(x, Math.min(200.0 + x / 2.0, 600.0 + x / 4.0));
			EnsembleTrace trace = ensemble.addTrace();
			trace.header().putDouble(offset, (i % 2 == 0) ? x : -x);
			trace.header().putDouble(pick, time);
		}
		return ensemble;
	}

	/** Station tables of four stations (at x 0 .. 300, y 0): ids, coordinates and the delay time (10 .. 13) and velocity of layer 1 */
	public static void stations()
	{
		RefractionContext context = RefractionContext.getInstance();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			int id = column(table, "ID", DataType.Int);
			int x = column(table, "X", DataType.Double);
			int y = column(table, "Y", DataType.Double);
			int dt = column(table, Pecos.getColNameDT(1), DataType.Double);
			int vel = column(table, Pecos.getColNameVel(1), DataType.Double);
			while (table.row_count() < 4)
				table.row_increment();
			for (int row = 0; row < 4; row++)
			{
				table.putInt(row, id, 100 + row);
				table.putDouble(row, x, 100.0 * row);
				table.putDouble(row, y, 0.0);
				table.putDouble(row, dt, 10.0 + row);
				table.putDouble(row, vel, 2000.0);
			}
		}
	}

	static int column(Table_Abstract table, String name, DataType type)
	{
		int index = table.column_indexOfColumn(name);
		return (index >= 0) ? index : table.column_append(name, type);
	}

	static void onEdt(Runnable runnable) throws Exception
	{
		SwingUtilities.invokeAndWait(runnable);
	}

	/** The menu's auto-pick finds the two crossover offsets of the active ensemble's picks */
	@Test
	void autoPickFindsTheLayers() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		DelayTimeCalculator before = new DelayTimeCalculator();
		before.setStartOffsets(new double[] { 300.0 });
		context.getDelayTimeContext().apply(before);
		context.setActiveEnsemble(shotWithPicks());
		assertTrue(DelayTimeAutoPicker.getInstance().autoPick(2, 1));
		DelayTimeCalculator calculator = context.getDelayTimeContext().getCalculator();
		assertEquals(2, calculator.count());
		assertEquals(400.0, calculator.getStartOffset(1), 50.0);
		assertEquals(1600.0, calculator.getStartOffset(2), 50.0);

		Ensemble ensemble = shotWithPicks();
		ensemble.trace(30).header().putDouble(ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, DelayTimeAutoPicker.PICK_NAME), 5000.0);
		DelayTimeAutoPicker.getInstance().autoPick(ensemble);
		assertTrue(ensemble.trace(30).delayTimePickErrorData().a > 1000.0, "the outlier's pick error");
		assertTrue(ensemble.trace(0).delayTimePickErrorData().a < ensemble.trace(30).delayTimePickErrorData().a);
		assertTrue(ensemble.trace(0).delayTimePickErrorData().b >= 3, "the picks of the trace's line");
		assertEquals(0.0, ensemble.trace(59).delayTimePickErrorData().a, 1e-3, "a pick on its layer's line");
		assertTrue(ensemble.trace(29).delayTimePickErrorData().a > 1.0, "a pick off the line, either side, has a positive error");
		context.setActiveEnsemble(null);
	}

	/** The settings view shows the project's delay settings and Apply keeps the changed ones */
	@Test
	void settingsViewAppliesTheSettings() throws Exception
	{
		RefractionContext context = RefractionContext.getInstance();
		DelayTimeSettingsView[] view = new DelayTimeSettingsView[1];
		onEdt(() -> view[0] = new DelayTimeSettingsView());
		assertEquals(Double.toString(context.getDelayValue()), view[0].valueField.getText());
		onEdt(() -> {
			view[0].modeWidget.select(2);
			view[0].kindWidget.select(1);
			view[0].valueField.setText("2500");
			view[0].correctionField.setText("7");
			view[0].apply();
		});
		assertEquals(DelayModeKind.fromIndex(2), context.getDelayMode());
		assertEquals(DelayKindSetting.DelayKindOption.Shot, context.getDelayKind());
		assertEquals(2500.0, context.getDelayValue(), 1e-9);
		assertEquals(7, context.getCorrectionValue());
	}

	/** The menu holds its items and the section's; the flag item toggles the shared flag */
	@Test
	void menuBuildsAndTogglesTheFlag() throws Exception
	{
		JMenuBar bar = new JMenuBar();
		DelayTimeMenu[] menu = new DelayTimeMenu[1];
		onEdt(() -> menu[0] = new DelayTimeMenu(bar));
		JMenu delayMenu = bar.getMenu(0);
		boolean before = SharedApplicationData.delayTimeFlag;
		onEdt(() -> menu[0].actionPerformed(new ActionEvent(menu[0].flagCheckBox, ActionEvent.ACTION_PERFORMED, null)));
		assertNotEquals(before, SharedApplicationData.delayTimeFlag);
		assertEquals(SharedApplicationData.delayTimeFlag, menu[0].flagCheckBox.getState());
		assertTrue(java.util.Arrays.asList(delayMenu.getMenuComponents()).contains(menu[0].menuSection.profileItem));
		SharedApplicationData.delayTimeFlag = before;
	}

	/** The data view shows the station id and the solution's columns; the chart plots those columns */
	@Test
	void dataAndChartViewsShowTheSolution() throws Exception
	{
		stations();
		int failures = ExceptionMonitor.instance().getRowCount();
		DelayTimeDataView[] data = new DelayTimeDataView[1];
		DelayTimeChartView[] chart = new DelayTimeChartView[1];
		java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(400, 300, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.swing.JFrame frame = new javax.swing.JFrame();
		onEdt(() -> {
			data[0] = new DelayTimeDataView();
			frame.add(data[0]);
			frame.pack();
			chart[0] = new DelayTimeChartView();
			chart[0].setTable(1);
			chart[0].setSize(400, 300);
			chart[0].doLayout();
			chart[0].plot.paint(image.getGraphics());
		});
		assertEquals(RefractionContext.getInstance().shotTable().row_count(), data[0].shotTable.getRowCount());
		assertEquals(3, data[0].receiverTable.getColumnCount(), "the station id, then Vel_1 and DT_1");
		assertEquals("102", String.valueOf(data[0].receiverTable.getValueAt(2, 0)));
		assertEquals(Pecos.getColNameVel(1), data[0].shotTable.getColumnName(1));
		assertEquals(12.0, Double.parseDouble(data[0].receiverTable.getValueAt(2, 2).toString()), 1e-9);
		assertEquals(failures, ExceptionMonitor.instance().getRowCount(), "the chart plots without failing");
		assertTrue(java.util.stream.IntStream.range(0, 400 * 300).anyMatch(p -> image.getRGB(p % 400, p / 400) == java.awt.Color.blue.getRGB()), "the chart draws its curves");
		RefractionProjects.open();
		onEdt(() -> {});
		frame.dispose();
		assertEquals(0, data[0].shotTable.getRowCount(), "the stations of the project opened next");
	}

	/** The summary names the layers and the stations' mean delay time */
	@Test
	void summaryViewDescribesTheLayers() throws Exception
	{
		stations();
		RefractionContext context = RefractionContext.getInstance();
		DelayTimeCalculator layers = new DelayTimeCalculator();
		layers.setStartOffsets(new double[] { 300.0 });
		context.getDelayTimeContext().apply(layers);
		DelayTimeSummaryView[] view = new DelayTimeSummaryView[1];
		onEdt(() -> view[0] = new DelayTimeSummaryView());
		String text = view[0].label.getText();
		assertTrue(text.contains("Layer 1 from offset 300.0"), text);
		assertTrue(text.contains("mean delay time 11.50 ms"), text);
		assertTrue(text.contains("mean velocity 2000.0"), text);
	}

	/** A model taken from the chooser is the one the model list shows, so the list's other model can be chosen again; closing the chooser takes none */
	@Test
	void chosenModelIsSelectedInTheList() throws Exception
	{
		RefractionProjects.open();
		assertTrue(new DelayTimeModel().save("alpha", false));
		assertTrue(new DelayTimeModel().save("beta", false));
		DelayTimePanel[] panel = new DelayTimePanel[1];
		onEdt(() -> panel[0] = new DelayTimePanel());
		assertEquals("alpha", panel[0].currentModel.getName());
		ModelChooserDialog chooser = RefractionProjects.show(ModelChooserDialog.class, panel[0]::promptForModel);
		JList<?> list = MenuJobsTest.field(chooser, "list");
		onEdt(() -> list.setSelectedIndex(1));
		onEdt(() -> {});
		assertEquals("beta", panel[0].currentModel.getName());
		assertEquals("beta", panel[0].modelList.getSelectedString(), "the list shows the chosen model");
		onEdt(() -> panel[0].modelList.setSelectedItem("alpha"));
		assertEquals("alpha", panel[0].currentModel.getName(), "the list's other model loads again");
		ModelChooserDialog closed = RefractionProjects.show(ModelChooserDialog.class, panel[0]::promptForModel);
		onEdt(() -> closed.dispatchEvent(new java.awt.event.WindowEvent(closed, java.awt.event.WindowEvent.WINDOW_CLOSING)));
		onEdt(() -> {});
		assertEquals("alpha", panel[0].currentModel.getName(), "the chooser closed by its close button loads nothing");
	}

	/** The editor opens with its layer plots framed, as its ticked auto box frames them; Reset empties the project polygon for good, so the project opened again has none */
	@Test
	void resetEmptiesTheSavedPolygon() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		context.getFlowCounter().parse("0 0 100 0 100 100");
		context.polygonModified();
		DelayTimePanel[] panel = new DelayTimePanel[1];
		onEdt(() -> panel[0] = new DelayTimePanel());
		assertTrue(panel[0].layerSet.paintables.get(0).highlighted, "the layer plots are framed as the ticked auto box frames them");
		onEdt(() -> panel[0].resetButton.doClick());
		assertTrue(context.openProject(context.projectName()));
		assertFalse(context.getFlowCounter().isValid(), "the polygon file keeps no polygon");
	}

	/** A layer picked on the time plot gives the refractor its velocity, and the velocity plot beside it draws it */
	@Test
	void pickedLayerRedrawsTheVelocityPlot() throws Exception
	{
		RefractionProjects.open();
		stations();
		DelayTimeModel model = new DelayTimeModel();
		model.addRecord(new DelayRecord(ModelType.Free, model));
		model.addRecord(new DelayRecord(ModelType.Refracting, model));
		assertTrue(model.save("layers", false));
		DelayTimePanel[] panel = new DelayTimePanel[1];
		onEdt(() -> panel[0] = new DelayTimePanel());
		boolean[] redrawn = com.BrasaLin.Windows.Java2D.PlotCanvasTest.redraws(panel[0].velocityPanel.plot.getCanvas());
		onEdt(() -> {
			panel[0].eventHandler.endX = 900.0;
			panel[0].eventHandler.velocity = 4000.0;
			panel[0].handleGenericObjectListener(panel[0].eventHandler, null);
		});
		javax.swing.RepaintManager.setCurrentManager(null);
		assertEquals(4000.0, panel[0].currentModel.getElementAt(1).getModel(ModelKind.Velocity).getReceiverDepth(0), 1e-9);
		assertTrue(redrawn[0], "the velocity plot does not keep the refractor's velocity before the pick");
	}

	/** The profile check panel of the menu's section samples the solution along a line drawn on its map */
	@Test
	void profilePanelSamplesTheSolution() throws Exception
	{
		stations();
		DelayTimePanel2[] panel = new DelayTimePanel2[1];
		onEdt(() -> {
			panel[0] = new DelayTimePanel2();
			panel[0].rangeHandler.minX = 0.0;
			panel[0].rangeHandler.maxX = 300.0;
			panel[0].rangeHandler.minY = 0.0;
			panel[0].rangeHandler.maxY = 0.0;
			panel[0].valueField.setText("1");
			panel[0].computeTable();
		});
		Table_Abstract table = panel[0].table;
		assertEquals(200, table.row_count());
		int dt = table.column_indexOfColumn(Pecos.getColNameDT(1));
		assertTrue(dt >= 0, "the solution's delay time sampled");
		assertEquals(10.0, table.getDouble(0, dt), 1e-6, "at the first station");
		assertEquals(13.0, table.getDouble(199, dt), 1e-6, "at the last station");
		assertEquals(300.0, table.getDouble(199, table.column_indexOfColumn(com.BrasaLin.Refraction.ColumnChecks.DISTANCE_COLUMN)), 1e-6);
	}

	/**
	 * Velocity control points on the profile map of the delay-time menu, drawn on it and edited by keys over it:
	 * L chooses their file, A adds the range dragged last as a point (twice), R removes the point under the pointer,
	 * V writes the points' velocities to the station tables. Each change's save to the file stops at the hidden name of its root element
	 * (DelayTimeEditor:408), so no file is written; the velocities stop at the hidden name of the stations' x column
	 * (DelayTimeEditor:266, read as column -1 at :271)
	 */
	@Test
	void velocityPointsOnTheProfileMap() throws Exception
	{
		stations();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		for (java.awt.Component item : StartTest.menuOf(window.getJMenuBar(), DelayTimeMenuSection.class).getMenuComponents())
			if (item instanceof JMenuItem && "Delay-time profile".equals(((JMenuItem) item).getText()))
				onEdt(((JMenuItem) item)::doClick);
		DelayTimePanel2 panel = (DelayTimePanel2) window.openComponents()[0];
		PlotCanvas canvas = panel.plotPanel.getCanvas();
		File file = new File(Files.createTempDirectory("points").toFile(), "points.xml");
		JDialog chooser = RefractionProjects.show(JDialog.class, () -> press(canvas, KeyEvent.VK_L));
		onEdt(() -> {
			JFileChooser files = StartTest.components(chooser, JFileChooser.class).get(0);
			files.setSelectedFile(file);
			files.approveSelection();
		});
		onEdt(() -> {});
		assertEquals(file.getPath(), panel.editor.getFileName());
		int count = ExceptionMonitor.instance().getRowCount();
		for (double x : new double[] { 100, 600 })
		{
			panel.rangeHandler.minX = x;
			panel.rangeHandler.maxX = x + 200;
			panel.rangeHandler.maxY = 100;
			onEdt(() -> press(canvas, KeyEvent.VK_A));
		}
		assertEquals(2, panel.editor.getPointCount());
		assertTrue(logged(count, "addPoint", "saveToFile"));
		assertFalse(file.exists());
		canvas.setSize(316, 316);
		canvas.addPaintable(new PlotCanvasTest.Box(0, 1300, 0, 1300, java.awt.Color.white, 0), -10000);
		java.awt.image.BufferedImage image = canvas.getImage();
		DelayTimeEditor.DelayPoint second = panel.editor.getSelectedPoint();
		assertTrue(image.getRGB(second.screenX, second.screenY) != java.awt.Color.white.getRGB(), "the map draws the point");
		count = ExceptionMonitor.instance().getRowCount();
		onEdt(() -> {
			canvas.mouseMoved(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, 0, 0, second.screenX + 3, second.screenY - 2, 0, false));
			press(canvas, KeyEvent.VK_R);
		});
		assertEquals(1, panel.editor.getPointCount());
		assertTrue(logged(count, "removeNearestPoint", "saveToFile"));
		count = ExceptionMonitor.instance().getRowCount();
		onEdt(() -> press(canvas, KeyEvent.VK_V));
		assertTrue(logged(count, "computeAllColumns", "computeDelayColumn"));
		window.dispose();
	}

	static void press(PlotCanvas canvas, int key)
	{
		canvas.keyPressed(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
	}

	/** True when an exception logged since the count was thrown in the method, called from the caller */
	static boolean logged(int count, String caller, String method)
	{
		for (int i = count; i < ExceptionMonitor.instance().getRowCount(); i++)
		{
			StackTraceElement[] frames = ExceptionMonitor.instance().getEntry(i).getException().getStackTrace();
			for (int k = 0; k + 1 < frames.length; k++)
				if (frames[k].getMethodName().equals(method) && frames[k + 1].getMethodName().equals(caller))
					return true;
		}
		return false;
	}
}
