/*
 * Tests for the hybrid GLI menu, the hybrid GLI run and HybridGliPanel, each against a freshly
 * opened project under a temporary home directory. A synthetic or hand-built trace table is
 * written into the project and reloaded, then HybridGliDtAction inverts its picks. The resulting
 * velocities and the grids read back by name are checked. The panel tests write "Delay 1.grd"
 * grids into run folders and identify which run was drawn by each grid's x0. Modal prompts are
 * answered through RefractionProjects helpers and private fields reached with MenuJobsTest.field.
 */
package com.BrasaLin.Windows.Refraction.HybridGliDt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Action.Refraction.HybridGliDt.HybridGliDtAction;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.HybridGLI.HybridGliModel;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Menus.MenuJobsTest;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Data.Synthetic.SyntheticCreator;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Data.TraceTable.Huge.TraceTable_Huge;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;

import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The hybrid GLI menu, its create-project path and the hybrid GLI inversion */
public class HybridGliTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/**
	 * The menu creates its show, create-project and about items. The create item asks for the name
	 * in a modal prompt; a name whose folder is there already is refused with a message and opens nothing.
	 */
	@Test
	void createItemOpensTheProjectThroughProjectAction() throws Exception
	{
		RefractionMenu menu = new RefractionMenu(new JMenuBar());
		assertEquals(3, menu.menu.getItemCount());
		// The create item is the menu's second entry and the about item its third, after the show
		// item at index 0.
		assertSame(menu.createItem, menu.menu.getItem(1));
		assertSame(menu.aboutItem, menu.menu.getItem(2));

		RefractionContext context = RefractionProjects.open();
		String taken = context.projectName();
		JDialog prompt = RefractionProjects.show(JDialog.class, menu.createItem::doClick);
		SwingUtilities.invokeAndWait(() -> {
			JOptionPane pane = (JOptionPane) prompt.getContentPane().getComponent(0);
			// The open project's own name is given, so its folder already exists and the name must
			// be refused.
			pane.setInputValue(taken);
			// Setting the pane's value to OK_OPTION answers the JOptionPane as a click on OK
			// would, with the input value set just before.
			pane.setValue(JOptionPane.OK_OPTION);
		});
		// Answering the refusal message with OK; the project name is unchanged afterwards, so
		// nothing else was opened.
		RefractionProjects.answerOk(() -> { }, 1);
		assertEquals(taken, context.projectName());
	}

	/** A run inverts synthetic first breaks of one refractor (2000) for its velocity and station delays, to the least-squares answer; run again with fewer layers, it lists only its own grids */
	@Test
	void runInvertsPicksForVelocityAndDelays() throws Exception
	{
		RefractionContext context = RefractionProjects.open();

		ParameterTree settings = new ParameterTree();
		settings.double_put("areaWidth", 4000.0);
		settings.double_put("areaHeight", 60.0);
		settings.double_put("lineSpacing", 60.0);
		settings.int_put("receiverCount", 40);
		settings.int_put("shotCount", 8);
		settings.double_put("maxOffset", 3000.0);
		settings.double_put("recordLength", 100.0);
		settings.double_put("velocity1", 2000.0);
		settings.double_put("thickness2", 10000.0);
		SyntheticCreator synthetic = new SyntheticCreator();
		synthetic.createGeometry(settings);
		synthetic.setVelocityModel(settings);
		Ensemble shot = new Ensemble();
		// The first ensemble gives the trace table its header layout; the loop below re-creates
		// every shot, the first included, before appending it.
		synthetic.createEnsemble(shot, SyntheticCreator.firstShotID, false);
		TraceTable_Huge table = new TraceTable_Huge(context.projectPath(), "traces", shot, 4);
		for (int i = 0; i < synthetic.shotCount(); i++)
		{
			synthetic.createEnsemble(shot, SyntheticCreator.firstShotID + i, false);
			for (int t = 0; t < shot.traceCount(); t++)
				shot.trace(t).header().putInt(shot.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.shotIdName), 30000001 + i);
			table.appendEnsemble(shot);
		}
		table.finishedAppending(null);
		// The context reads the new table only after appending has finished and the table is
		// reloaded.
		context.reloadTraceTable();

		context.setCount(2);
		HybridGliModel gli = context.getGli();
		gli.select("first", 1500.0);
		assertTrue(new HybridGliDtAction().execute(new ActionStatus()));
		// With two layers, layer index 1 is the 2000 m/s refractor and must come back within 1
		// m/s.
		assertEquals(2000.0, gli.getVelocities()[1], 1.0, "the far layer holds only refracted picks; shot ids above 2^24 stay apart");
		context.setCount(1);
		// A user's grid in the run folder: deleteIfExists returns true only if the rerun left the
		// file in place.
		java.nio.file.Path kept = Files.writeString(java.nio.file.Path.of(context.projectPath(), "first", "surfer.grd"), "DSAA");
		assertTrue(new HybridGliDtAction().execute(new ActionStatus()));
		assertTrue(Files.deleteIfExists(kept), "a grid of the user's in the run folder is not the run's to delete");
		assertEquals(2000.0, gli.getVelocities()[0], 100.0);
		// Only one layer's grids are listed after the rerun with a count of 1, none left over from
		// the two-layer run.
		assertEquals("[Delay 1, Residual 1]", gli.getItemNames().toString());
		Grid delays = gli.getGrid("Delay 1");
		Table_Abstract receivers = synthetic.getReceiverTable();
		int last = receivers.row_count() - 1;
		double x = receivers.getDouble(last, 1), y = receivers.getDouble(last, 2);
		assertEquals(60.0, y, "the last receiver lies on the second line");
		// Row index = floor((y − y0) / dy) for the receiver at y = 60; the column is found from x
		// in the same way.
		int j = (int) Math.floor((y - delays.y0) / delays.dy);
		assertTrue(j < delays.ny && delays.get((int) Math.floor((x - delays.x0) / delays.dx), j) > 0.0, "the delay grid holds the stations of its last row, with positive delays");
		Table_Abstract shots = synthetic.getShotTable();
		assertTrue(delays.get((int) Math.floor((shots.getDouble(0, 1) - delays.x0) / delays.dx), (int) Math.floor((shots.getDouble(0, 2) - delays.y0) / delays.dy)) > 0.0, "and the shots' delays");
		Grid residuals = gli.getGrid("Residual 1");
		int filled = 0;
		for (int i = 0; i < residuals.nx; i++)
			for (int k = 0; k < residuals.ny; k++)
			{
				double residual = residuals.get(i, k);
				// Each cell is either empty (NaN) or a pick misfit of at most 100 ms; the count of
				// filled cells shows the grid is not empty.
				assertTrue(Double.isNaN(residual) || residual <= 100.0, "the residuals are the picks' misfits, in ms");
				filled += Double.isNaN(residual) ? 0 : 1;
			}
		assertTrue(filled > 0, "the residual grid holds them");
		assertTrue(context.isHybridGliActive());

		HybridGliPanel panel = new HybridGliPanel();
		assertEquals(2, panel.itemCombo.getItemCount());
		assertEquals(SettingsPanel.velocityText(gli.getVelocities()), panel.settingsPanel.velocityLabel.getText());
		// The run "second" has no files, so after Refresh the label has no velocities and the
		// spinner shows the count of 3 set through the context.
		gli.select("second", 1500.0);
		context.setCount(3);
		SwingUtilities.invokeAndWait(panel.refreshButton::doClick);
		assertEquals("Velocities:", panel.settingsPanel.velocityLabel.getText(), "the settings tab shows the selected run's velocities");
		assertEquals(3, panel.settingsPanel.layerSpinner.getValue(), "and the layer count set elsewhere");
	}

	/** Another run chosen while a grid is drawn draws the chosen run's grid of the selected name, not the last run's */
	@Test
	void chosenRunRedrawsTheMap() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		for (String run : new String[] { "east", "west" })
		{
			assertTrue(new java.io.File(context.projectPath() + run).mkdirs());
			// Two 3×3 grids of 10 m cells, at x0 0 for east and 1000 for west; the drawn grid's x0
			// tells which run's file was drawn.
			assertTrue(new Grid(run.equals("east") ? 0.0 : 1000.0, 0.0, 10.0, 10.0, 3, 3).write(context.projectPath() + run + java.io.File.separator + "Delay 1.grd"));
		}
		context.getGli().select("east", -9999.0);
		HybridGliPanel[] panel = new HybridGliPanel[1];
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new HybridGliPanel();
			panel[0].itemCombo.setSelectedItem("Delay 1");
			// Choosing west while "Delay 1" is the selected item must redraw west's grid of that
			// name.
			panel[0].directoryCombo.setSelectedItem("west");
		});
		assertEquals("Delay 1", panel[0].itemCombo.getSelectedString());
		assertEquals(1, panel[0].mapPanel.getCanvas().getPaintables().stream().filter(entry -> entry.paintable instanceof Grid && ((Grid) entry.paintable).x0 == 1000.0).count(),
			"the west run's grid");
		assertFalse(panel[0].mapPanel.getCanvas().getPaintables().stream().anyMatch(entry -> entry.paintable instanceof Grid && ((Grid) entry.paintable).x0 == 0.0), "not the east run's");

		// In a second project only "north" exists; Refresh must list it and draw its grid at x0
		// 2000.
		RefractionProjects.open();
		assertTrue(new java.io.File(context.projectPath() + "north").mkdirs());
		assertTrue(new Grid(2000.0, 0.0, 10.0, 10.0, 3, 3).write(context.projectPath() + "north" + java.io.File.separator + "Delay 1.grd"));
		context.getGli().select("north", -9999.0);
		SwingUtilities.invokeAndWait(panel[0].refreshButton::doClick);
		assertEquals("north", panel[0].directoryCombo.getSelectedString());
		assertTrue(panel[0].mapPanel.getCanvas().getPaintables().stream().anyMatch(entry -> entry.paintable instanceof Grid && ((Grid) entry.paintable).x0 == 2000.0),
			"Refresh in another project draws the listed run's grid, not the last project's");

		RefractionProjects.open();
		for (String run : new String[] { "north", "south" })
			assertTrue(new java.io.File(context.projectPath() + run).mkdirs() && new Grid(run.equals("north") ? 2000.0 : 3000.0, 0.0, 10.0, 10.0, 3, 3).write(context.projectPath() + run + java.io.File.separator + "Delay 1.grd"));
		context.getGli().select("south", -9999.0);
		SwingUtilities.invokeAndWait(panel[0].refreshButton::doClick);
		// Refresh must follow the project's selected run, south, not keep the north name shown
		// before.
		assertEquals("south", panel[0].directoryCombo.getSelectedString(), "Refresh shows the run the opened project selected, whose grids the item list holds, though it too has a run of the shown name");
	}

	/** A run added by name is the run the run list shows, so the run before it can be chosen again */
	@Test
	void addedRunIsSelectedInTheList() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		assertTrue(new java.io.File(context.projectPath() + "east").mkdirs());
		context.getGli().select("east", -9999.0);
		HybridGliPanel[] panel = new HybridGliPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new HybridGliPanel());
		assertEquals("east", panel[0].directoryCombo.getSelectedString());
		com.BrasaLin.Windows.Shared.InputFormDialog prompt = RefractionProjects.show(com.BrasaLin.Windows.Shared.InputFormDialog.class, panel[0].addButton::doClick);
		java.util.List<javax.swing.JTextField> fields = MenuJobsTest.field(prompt, "fieldList");
		javax.swing.JButton ok = MenuJobsTest.field(prompt, "okButton");
		SwingUtilities.invokeAndWait(() -> {
			// The prompt's first field takes the run name and the second the value 2000, before OK
			// is clicked on the event thread.
			fields.get(0).setText("north");
			fields.get(1).setText("2000");
			ok.doClick();
		});
		// Waits up to 1000 × 10 ms = 10 s for the added run to become preferred, then flushes the
		// event queue so the list can catch up.
		for (int i = 0; i < 1000 && !"north".equals(context.getGli().getPreferred()); i++)
			Thread.sleep(10);
		SwingUtilities.invokeAndWait(() -> { });
		// Waits up to a further 10 s for every window to stop showing before the list is read.
		for (int i = 0; i < 1000 && java.util.Arrays.stream(java.awt.Window.getWindows()).anyMatch(java.awt.Window::isShowing); i++)
			Thread.sleep(10);
		assertEquals("north", context.getGli().getPreferred());
		assertEquals("north", panel[0].directoryCombo.getSelectedString(), "the list shows the added run");
		// Choosing east in the list makes it the preferred run again.
		SwingUtilities.invokeAndWait(() -> panel[0].directoryCombo.setSelectedItem("east"));
		assertEquals("east", context.getGli().getPreferred(), "the run before it can be chosen again");
	}

	/** The delay grid (2 m cells on a 200 m line) holds a receiver at northing 5000002.9 in the cell of its true position, not of its float 5000003.0 */
	@Test
	void runBinsStationsAtUtmNorthing() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		Ensemble traces = new Ensemble();
		String[] names = { Tools_Ensemble.shotIdName, Tools_Ensemble.receiverIdName, Tools_Ensemble.offsetName, Tools_Ensemble.shotYName, Tools_Ensemble.receiverYName,
				DelayTimeAutoPicker.PICK_NAME, Tools_Ensemble.shotXName, Tools_Ensemble.receiverXName };
		for (int i = 0; i < names.length; i++)
			traces.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, names[i], (i < 2) ? DataType.Int : DataType.Double);
		// Near 5000000 floats step by 0.5, so 5000002.9 as a float becomes 5000003.0, which can
		// fall in a different 2 m row than the true northing.
		double[] shots = { 5000000.0, 5000200.0 }, receivers = { 5000002.9, 5000100.0 };
		for (int s = 0; s < 2; s++)
			for (int r = 0; r < 2; r++)
			{
				double offset = Math.abs(receivers[r] - shots[s]);
				// The picks follow 10 ms + offset / 2 ms, a 2000 m/s slope: 2.9 m → 11.45 ms,
				// 197.1 m → 108.55 ms.
				double[] header = { s + 1, r + 1, offset, shots[s], receivers[r], 10.0 + offset / 2 };
				EnsembleTrace trace = traces.addTrace();
				for (int i = 0; i < header.length; i++)
					trace.header().putDouble(i, header[i]);
			}
		TraceTable_Huge table = new TraceTable_Huge(context.projectPath(), "traces", traces, 4);
		table.appendEnsemble(traces);
		table.finishedAppending(null);
		context.reloadTraceTable();
		context.setCount(1);
		context.getGli().select("utm", 1500.0);
		assertTrue(new HybridGliDtAction().execute(new ActionStatus()));
		Grid delays = context.getGli().getGrid("Delay 1");
		assertEquals(2.0, delays.dy);
		// The row index comes from the double northing, floor((5000002.9 − y0) / 2); that cell in
		// column 0 must hold a delay, not NaN.
		assertFalse(Double.isNaN(delays.get(0, (int) Math.floor((receivers[0] - delays.y0) / delays.dy))), "the cell of 5000002.9 holds its delay");
	}
}
