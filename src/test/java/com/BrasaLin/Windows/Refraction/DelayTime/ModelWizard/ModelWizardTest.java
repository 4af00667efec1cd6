/*
 * Builds three-layer delay-time models in memory, fills their records through the function panel,
 * and checks computing, saving, reloading, renaming, node parameters, the wizard and picked
 * layers. The class setup opens one project and gives its shot and receiver tables four stations
 * each, and every model here uses those stations through the shared context. Saved models stay in
 * the models folder for the rest of the run, so each test saves under its own name: alpha, beta
 * (renamed to gamma), delta, plus the blocked name that is meant to fail.
 */
package com.BrasaLin.Windows.Refraction.DelayTime.ModelWizard;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Windows.Refraction.RefractionProjects;

import java.io.File;

import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.EnsembleTrace;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel2;
import com.BrasaLin.Refraction.DelayTime.DelayTimeSettings;
import com.BrasaLin.Windows.Refraction.DelayTime.Wizard.DelayTimeModePanel;

/**
 * The delay-time models of the model editor: a new model with its records' values, delay times and
 * keeping, the delay-model wizard, renaming, the parameters of a node, and the layers picked on
 * the time plot. A project is opened (its database on this machine) and given four shots and four receivers.
 */
public class ModelWizardTest
{
	@BeforeAll
	static void project() throws Exception
	{
		// Called before the project opens, so the project is opened with the home already in
		// place.
		TestEnsembles.temporaryHome();
		RefractionContext context = RefractionProjects.open();
		for (Table_Abstract table : new Table_Abstract[] { context.shotTable(), context.receiverTable() })
		{
			// The indexes column_append returns are the ones the puts below write through.
			int id = table.column_append("ID", DataType.Int);
			int x = table.column_append("X", DataType.Double);
			int y = table.column_append("Y", DataType.Double);
			// Four stations at x 0, 50, 100 and 150 with ids 200 to 203; the tests read station
			// indexes up to 3.
			for (int i = 0; i < 4; i++)
			{
				int row = table.row_increment();
				table.putInt(row, id, 200 + i);
				table.putDouble(row, x, 50.0 * i);
				table.putDouble(row, y, 0.0);
			}
		}
	}

	/** A constant for the kind of the record, as the function panel gives it */
	static void constant(DelayRecord record, ModelKind kind, double value) throws Exception
	{
		// The value goes in as typed text and run applies it, so the record gets it by the same
		// path a user's entry takes.
		FunctionPanel panel = new FunctionPanel(record, kind, false);
		panel.constantField.setText(Double.toString(value));
		panel.run();
	}

	/** A surface layer (100 m, 500 m/s), a refractor 10 m below (2000 m/s) and a base (4000 m/s) */
	static DelayTimeModel threeLayers() throws Exception
	{
		DelayTimeModel model = new DelayTimeModel();
		model.addRecord(new DelayRecord(ModelType.Free, model));
		model.addRecord(new DelayRecord(ModelType.Refracting, model));
		model.addRecord(new DelayRecord(ModelType.Base, model));
		constant(model.getElementAt(0), ModelKind.Elevation, 100.0);
		constant(model.getElementAt(0), ModelKind.Velocity, 500.0);
		constant(model.getElementAt(1), ModelKind.Elevation, 90.0);
		constant(model.getElementAt(1), ModelKind.Velocity, 2000.0);
		// The base record gets only a velocity and no elevation, yet the validity check in the
		// first test expects it to be valid.
		constant(model.getElementAt(2), ModelKind.Velocity, 4000.0);
		return model;
	}

	/** The records' values make them valid, the delay times follow from them, and the model is kept */
	@Test
	void newModelIsComputedAndKept() throws Exception
	{
		DelayTimeModel model = threeLayers();
		RefractionTableModel table = new RefractionTableModel(model);
		assertEquals(3, table.getRowCount());
		assertEquals(ModelType.Refracting, table.getValueAt(1, 1));
		for (int i = 0; i < model.getSize(); i++)
			assertTrue(model.getElementAt(i).isValid());
		// Delay times exist only after this call, so it comes before any delay value is read.
		model.applyDelay(0.0);
		// Delay in ms is 1000·h·sqrt(1/V1² − 1/V2²). Here h = 100 − 90 = 10 m, 1/500² = 4e-6 and
		// 1/2000² = 2.5e-7. The difference 3.75e-6 has a square root of about 1.9365e-3, and 1000
		// × 10 × that is about 19.365 ms.
		double delay = 1000.0 * 10.0 * Math.sqrt(1.0 / (500.0 * 500.0) - 1.0 / (2000.0 * 2000.0));
		// All inputs are constants, so each station has the same delay, and the reload checks
		// below can use another index.
		assertEquals(delay, model.getElementAt(1).getModel(ModelKind.DelayTime).getShotDepth(2), 1e-9);
		assertTrue(model.save("alpha", false));
		assertFalse(model.save("alpha", false), "a kept model is not replaced without overwrite");
		// A directory made where the blocked model's shot-table CSV would go leaves that file
		// unwritable, so even a save with overwrite set must return false.
		assertTrue(new File(DelayTimeModel.modelsFolder(), "blocked" + File.separator + DelayTimeModel.SHOT_TABLE + ".csv").mkdirs());
		assertFalse(model.save("blocked", true), "a model whose station table can't be written is not kept");
		assertTrue(DelayTimeModel.getModelNames().contains("alpha"));

		// The named constructor reads the saved model back, so these checks see what save wrote
		// rather than the in-memory model.
		DelayTimeModel kept = new DelayTimeModel("alpha");
		assertEquals(3, kept.getSize());
		assertEquals(ModelType.Base, kept.getElementAt(2).getType());
		assertEquals(delay, kept.getElementAt(1).getModel(ModelKind.DelayTime).getReceiverDepth(3), 1e-9);
		assertEquals(delay, kept.getElementAt(1).getModel(ModelKind.DelayTime).getShotDepth(3), 1e-9);
		assertTrue(kept.getElementAt(1).getModel(ModelKind.DelayTime).getFlag());
		DelayTreeModel tree = new DelayTreeModel(kept);
		assertEquals(3, tree.getChildCount(tree.getRoot()));
		assertEquals(3, tree.getChildCount(kept.getElementAt(1)), "elevation, velocity and delay time of the refractor");
	}

	/** A record's column and the model itself are renamed */
	@Test
	void modelAndColumnsAreRenamed() throws Exception
	{
		DelayTimeModel model = threeLayers();
		assertTrue(model.save("beta", false));
		// The record's key, not its position, picks the column that describe and rename act on.
		String key = model.getElementAt(1).getKey();
		// The new name holds U+0142, a character beyond many default charsets.
		model.rename(model.describe(key, ModelKind.Velocity), "V\u0142");
		assertEquals("V\u0142", model.describe(key, ModelKind.Velocity));
		model.rename("beta", "gamma");
		assertEquals("gamma", model.getName());
		assertTrue(DelayTimeModel.exists("gamma"));
		assertFalse(DelayTimeModel.exists("beta"));
		DelayTimeModel kept = new DelayTimeModel("gamma");
		assertEquals("V\u0142", kept.describe(key, ModelKind.Velocity));
		assertEquals(2000.0, kept.getElementAt(1).getModel(ModelKind.Velocity).getShotDepth(2), 1e-6, "a name beyond the default charset keeps its values");
	}

	/** The parameter page of a node (ModelSummaryDialog) sets its values, inside the cards it shows */
	@Test
	void nodeParametersAreApplied() throws Exception
	{
		DelayTimeModel model = threeLayers();
		// The node is the refractor's velocity node. The dialog is a Swing window, so it is built
		// on the event thread.
		DelayModel2 node = model.getElementAt(1).getModel(ModelKind.Velocity);
		ModelSummaryDialog[] dialog = new ModelSummaryDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new ModelSummaryDialog(node, model));
		DelayTimeModel2 settings = dialog[0].getModel();
		assertNotNull(settings);
		// With the layers card selected, setDelay takes layerValue. With the points card below, it
		// takes valueA for shots and valueB for receivers, as the checks on index 0 show.
		settings.selectedCard = settings.cardLayers;
		settings.layerValue = 2500.0;
		model.setDelay(settings, node.getContext(), node, 0.0);
		assertEquals(2500.0, node.getReceiverDepth(1), 1e-9);
		settings.selectedCard = settings.cardPoints;
		settings.valueA = 1800.0;
		settings.valueB = 2200.0;
		model.setDelay(settings, node.getContext(), node, 0.0);
		assertEquals(1800.0, node.getShotDepth(0), 1e-9);
		assertEquals(2200.0, node.getReceiverDepth(0), 1e-9);
		dialog[0].dispose();
	}

	/** The wizard's pages keep their settings and apply puts the layer base and zero-mean delay times in the model */
	@Test
	void wizardAppliesItsSettings() throws Exception
	{
		DelayTimeModel model = threeLayers();
		// The delay times are computed and saved first, so the wizard starts from a stored model
		// named delta and takes its name from it.
		model.applyDelay(0.0);
		assertTrue(model.save("delta", false));
		DelayModel wizard = new DelayModel(model);
		assertEquals("delta", wizard.modelName);
		DelayTimeModePanel[] timePage = new DelayTimeModePanel[1];
		ModelWizardPageB[] layerPage = new ModelWizardPageB[1];
		// resetPage then enterPage load the layer page before its fields change. Each leavePage
		// writes a page's fields back into the wizard, which is why the checks on mode, layer mode
		// and depth follow it.
		SwingUtilities.invokeAndWait(() -> {
			timePage[0] = new DelayTimeModePanel(wizard);
			layerPage[0] = new ModelWizardPageB(wizard);
			layerPage[0].resetPage();
			layerPage[0].enterPage();
			layerPage[0].typeCombo.setSelectedIndex(DelayModel.LayerMode.FixedDepth.ordinal());
			layerPage[0].depthField.setText("20");
			layerPage[0].leavePage();
			// The time-mode page's second radio button stands for ZeroMean.
			StartTest.components(timePage[0], JRadioButton.class).get(1).setSelected(true);
			timePage[0].leavePage();
		});
		assertEquals(DelayTimeSettings.DelayTimeMode.ZeroMean, wizard.mode);
		assertEquals(DelayModel.LayerMode.FixedDepth, wizard.layerMode);
		assertEquals(20.0, wizard.layerDepth, 1e-9);
		assertEquals(1, wizard.material);
		wizard.apply();
		// A fixed depth of 20 below the surface elevation of 100 puts the refractor at 80.
		assertEquals(80.0, model.getElementAt(1).getModel(ModelKind.Elevation).getShotDepth(3), 1e-9);
		assertEquals(0.0, model.getElementAt(2).getModel(ModelKind.Elevation).getShotDepth(3), 1e-9, "the base at the fixed elevation");
		// Every station's delay is the same, so subtracting the mean leaves 0 at each one.
		assertEquals(0.0, model.getElementAt(1).getModel(ModelKind.DelayTime).getReceiverDepth(2), 1e-9);
		assertTrue(wizard.getShotLine().contains("80.0"), wizard.getShotLine());
		assertEquals(3, wizard.layerValues.row_count());
		// Renaming the model to its own name saves the applied values under that name, as the
		// reload of delta shows.
		model.rename(wizard.modelName, wizard.modelName);
		assertEquals(80.0, new DelayTimeModel("delta").getElementAt(1).getModel(ModelKind.Elevation).getShotDepth(0), 1e-9,
			"renamed to its own name the applied model is kept");
	}

	/** A line picked on the time plot gives the refractor below the layer its velocity and half the intercept; the time plot's range */
	@Test
	void pickedLayerGivesVelocityAndDelay() throws Exception
	{
		DelayTimeModel model = threeLayers();
		// Index 0 is the first layer, so the refractor below it, which the checks read, is record
		// 1.
		LayerRecord layer = new LayerRecord(null);
		layer.index = 0;
		// The checks fit a line of slope 1/2000 s/m (0.5 ms per metre) through 80 ms at 100 m. It
		// meets zero offset at 80 − 50 = 30 ms, half of which is the delay 15, and at 1000 m its
		// time is 30 + 500 = 530.
		layer.apply(model, 100.0, 1000.0, 80.0, 2000.0, false, 100.0);
		DelayRecord refractor = model.getElementAt(1);
		assertEquals(2000.0, refractor.getModel(ModelKind.Velocity).getShotDepth(0), 1e-9);
		assertEquals(15.0, refractor.getModel(ModelKind.DelayTime).getReceiverDepth(3), 1e-9);
		assertEquals(530.0, layer.timeAt(1000.0), 1e-9);

		Ensemble gather = new Ensemble();
		int offset = gather.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, Tools_Ensemble.offsetName, DataType.Double);
		// The pick entry is a Float, so the picks are written with putFloat.
		int pick = gather.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, DelayTimeAutoPicker.PICK_NAME, DataType.Float);
		// Offsets 100, 200 and 300; the last trace carries −9999 in place of a pick time.
		for (double[] trace : new double[][] { { 100, 100 }, { 200, 150 }, { 300, -9999 } })
		{
			EnsembleTrace added = gather.addTrace();
			added.header().putDouble(offset, trace[0]);
			added.header().putFloat(pick, (float) trace[1]);
		}
		// The gather is active only while the plot is built and measured. Clearing it afterwards
		// keeps it out of the other tests that share the context.
		RefractionContext.getInstance().setActiveEnsemble(gather);
		// Delays are computed again after the layer apply, so the plot draws the refractor lines
		// from the new velocity.
		model.applyDelay(0.0);
		ModelPanel plot = new ModelPanel(true, false);
		plot.setModel(model);
		double[] bounds = plot.plot.getCanvas().getDataBounds();
		RefractionContext.getInstance().setActiveEnsemble(null);
		assertEquals(0.0, bounds[0], "the time plot shows the refractor lines from offset 0");
		assertTrue(bounds[2] > 0.0, "a trace without a pick is not shown");
	}
}
