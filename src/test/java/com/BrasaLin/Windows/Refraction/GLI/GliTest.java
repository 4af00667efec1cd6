/*
 * Tests for the GLI windows and the saved GLI model. Each test opens a fresh project with
 * RefractionProjects.open under a temporary home directory that is set once for the class. The
 * tests cover the layer-count dialog, saving a picked two-layer model as a parameter file, a GLI
 * panel that follows the open project, a branch velocity from picks placed on a drawn gather, and
 * a set-up dialog that stops writing its sequence file once it is closed. Private fields are
 * reached through MenuJobsTest.field, and Swing components are driven on the event thread with
 * invokeAndWait.
 */
package com.BrasaLin.Windows.Refraction.GLI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Action.ActionStatus;
import com.BrasaLin.Ensemble.Worker.Picker.ColumnPickWorker;
import com.BrasaLin.Refraction.AppState;
import com.BrasaLin.Refraction.PickConfig;
import com.BrasaLin.Refraction.GLI.InversionModel;
import com.BrasaLin.Refraction.GLI.ModelSaveCommand;
import com.BrasaLin.Refraction.GLI.ModelState;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.PlotPanel;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Menus.MenuJobsTest;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.ParameterTree;
import com.PecosCore.Shared.Range_Double;

import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The GLI windows: the layer count and the model set-up saved as a hybrid GLI run */
public class GliTest
{
	@BeforeAll
	static void home() throws Exception
	{
		// Pointing refraction.home at a new temporary directory keeps the projects these tests
		// create out of any real home; all tests in the class share it.
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	/** The count dialog offers 1 to 10 layers with the project's count selected */
	@Test
	void countDialogShowsTheLayerCount() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		// The combo lists the counts 1 to 10, so the selected index is the count minus one: a
		// count of 3 is index 2.
		context.setCount(3);
		CountSelectDialog dialog = new CountSelectDialog();
		assertEquals(10, dialog.valueCombo.getItemCount());
		assertEquals(2, dialog.valueCombo.getSelectedIndex());
		dialog.dispose();
	}

	/** A picked two-layer model, its section shown whole, is saved as a run with its depths */
	@Test
	void pickedModelIsSavedAsARun() throws Exception
	{
		RefractionContext context = RefractionProjects.open();

		ModelState state = context.getModelState();
		// The 600 passed here comes back below as the saved weathering_velocity, and it is the
		// upper-layer velocity in the thickness check.
		state.setLocation(100.0, 200.0, 600.0, 300.0);
		InversionModel model = state.getModel();
		model.addBranch(2000.0, 40.0);
		assertTrue(model.isValid());
		// The intercept-time thickness h = t·V1·V2 / (2·sqrt(V2² − V1²)), with t = 40 ms = 0.040
		// s, V1 = 600 and V2 = 2000: 48000 / (2·1907.9) ≈ 12.58 m.
		double thickness = 0.040 * 600.0 * 2000.0 / (2 * Math.sqrt(2000.0 * 2000.0 - 600.0 * 600.0));
		assertEquals(thickness, model.getThicknesses()[0], 1e-6);
		Range_Double x = new Range_Double(), y = new Range_Double();
		model.expandBounds(x, y, 2000);
		// The section's depth range reaches a quarter below the layer's base: 1.25 × 12.58 ≈ 15.72
		// m.
		assertEquals(1.25 * thickness, y.rangeMax(), 1e-6, "the section shows the refractor below the layer");

		ModelSaveCommand save = new ModelSaveCommand();
		save.setName("first");
		// Executing the save writes the model under projectPath + name + separator + MODEL_FILE
		// and makes the run the preferred GLI run; the reads below check both.
		assertTrue(save.execute(new ActionStatus()));
		assertEquals("first", context.getGli().getPreferred());
		ParameterTree saved = new ParameterTree();
		assertTrue(saved.read(context.projectPath() + "first" + File.separator + ModelSaveCommand.MODEL_FILE));
		assertEquals(2000.0, saved.double_get("velocity1", 0.0), 1e-9);
		assertEquals(600.0, saved.double_get("weathering_velocity", 0.0), 1e-9);
		assertEquals(thickness, saved.double_get("thickness0", 0.0), 1e-6);
	}

	/** The GLI panel shows the selected run's velocities, and the next project's after an Open */
	@Test
	void panelFollowsTheOpenProject() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		// The run is selected before its file exists; the panel built below reads hybrid_gli.xml,
		// whose one layer at 1800 gives the label "Velocities: 1800".
		context.getGli().select("r1", 1500.0);
		ParameterTree run = new ParameterTree();
		run.int_put("layers", 1);
		run.double_put("velocity1", 1800.0);
		run.save(context.projectPath() + "r1" + File.separator + "hybrid_gli.xml");
		GliPanel[] panel = new GliPanel[1];
		javax.swing.JFrame frame = new javax.swing.JFrame();
		SwingUtilities.invokeAndWait(() -> {
			panel[0] = new GliPanel();
			frame.add(panel[0]);
			frame.pack();
		});
		assertEquals("Velocities: 1800", panel[0].velocityLabel.getText());
		RefractionProjects.open();
		// Each empty invokeAndWait returns only after events already queued on the event thread
		// have run, so updates queued by the open, and any queued by those, reach the label before
		// it is read.
		SwingUtilities.invokeAndWait(() -> { });
		SwingUtilities.invokeAndWait(() -> { });
		frame.dispose();
		assertEquals("Velocities:", panel[0].velocityLabel.getText(), "the next project has no run");
	}

	/** A branch picked where the gather shows a 3000 m/s arrival gives that velocity */
	@Test
	void branchPickedOnTheGatherGivesItsVelocity() throws Exception
	{
		RefractionProjects.open();
		GLISetupDialog[] dialog = new GLISetupDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new GLISetupDialog());
		JCheckBox automatic = MenuJobsTest.field(dialog[0].shotWidget, "automaticBox");
		SwingUtilities.invokeAndWait(() -> {
			// Fixing the time range to 0–300 before the gather is redrawn is what the automaticY
			// check below depends on: the redrawn gather must keep the fixed range.
			dialog[0].shotWidget.setRange(0.0, 300.0);
			automatic.doClick();
			dialog[0].updateGatherView();
		});
		EnsemblePaintable traces = MenuJobsTest.field(((List<?>) MenuJobsTest.field(dialog[0].gatherView, "panels")).get(0), "traces");
		PlotPanel plot = MenuJobsTest.field(((List<?>) MenuJobsTest.field(dialog[0].gatherView, "panels")).get(0), "plot");
		assertFalse(MenuJobsTest.<Boolean>field(plot.getCanvas().getAxes(), "automaticY"), "the gather drawn after a time range was fixed keeps it");
		List<double[]> picks = MenuJobsTest.field(dialog[0].cmpHandler, "picks");
		for (double offset : new double[] { 200.0, 800.0 })
			picks.add(new double[] { offset, traces.displayTime(offset / 3.0, offset) });
		assertEquals(3000.0, dialog[0].cmpHandler.getValue(), 1e-6);
		dialog[0].dispose();
	}

	/** The set-up closed by its window's close button writes its sequence file no more; hidden, its editor's picker heard a pick mode chosen later and its timer wrote its old sequence over the next one saved there */
	@Test
	void closedSetupLeavesItsSequenceFile() throws Exception
	{
		RefractionProjects.open();
		File file = new File(Files.createTempDirectory("sequence").toFile(), "gli.seq");
		GLISetupDialog[] dialog = new GLISetupDialog[1];
		SwingUtilities.invokeAndWait(() -> {
			dialog[0] = new GLISetupDialog();
			dialog[0].pack();
			dialog[0].sequenceEditor.loadFile(file.getPath());
			dialog[0].sequenceWorker.add(new ColumnPickWorker());
			dialog[0].sequenceWorker.setSelectedIndex(0);
			dialog[0].sequenceEditor.applyParameters();
			// Dispatching WINDOW_CLOSING closes the dialog the way its title-bar close button
			// does; the dialog is only disposed at the end, so it stays in memory while the file
			// is watched.
			dialog[0].dispatchEvent(new WindowEvent(dialog[0], WindowEvent.WINDOW_CLOSING));
		});
		// The file now holds other text; if anything from the closed dialog still wrote its
		// sequence, this text would be replaced.
		Files.writeString(file.toPath(), "the next set-up's sequence");
		PickConfig before = AppState.getInstance().getPickConfig();
		// The next pick mode, wrapping with the modulo: with three modes and the last one in use,
		// (2 + 1) % 3 gives the first.
		SwingUtilities.invokeAndWait(() -> AppState.getInstance().setPickConfig(PickConfig.values()[(before.ordinal() + 1) % PickConfig.values().length]));
		// The 2.5 s wait leaves time for any timer still bound to the closed dialog to fire before
		// the file is read.
		Thread.sleep(2500);
		SwingUtilities.invokeAndWait(() -> AppState.getInstance().setPickConfig(before));
		String kept = Files.readString(file.toPath());
		SwingUtilities.invokeAndWait(dialog[0]::dispose);
		assertEquals("the next set-up's sequence", kept);
	}
}
