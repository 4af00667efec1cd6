/*
 * Exercises delay-time picking on the two-shot project from ProjectTracesTest.projectWithTraces,
 * where shot 100 holds trace rows 0-2 and shot 101 holds rows 3-5. One test writes picks into shot
 * 101's gather, pushes them into the trace table's pick column, auto-picks shot 100 and toggles
 * the pick panel's branch option. The other tests check the calculator's step rule, BinningGrid's
 * origin and spacing statistics, and the apply dialog's progress bar.
 */
package com.BrasaLin.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.DelayTime.DelayTimeAutoPicker;
import com.BrasaLin.Refraction.DelayTime.DelayTimeCalculator;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimeApplyDialog;
import com.BrasaLin.Windows.Refraction.DelayTime.DelayTimePickPanel;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.TraceTable.Huge.ITraceTable;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Ensemble.Tools_Ensemble;
import com.PecosCore.Math.Grid3D_Conversion;

import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The delay-time pick panel's project members, the calculator's steps, the grid's value origin and spacing */
public class DelayTimePickDialogsTest
{
	/**
	 * Runs once for the class, before any test opens a project.
	 */
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	/** Picks applied from a shot's gather land in the trace table's pick column; auto-pick makes the shot's gather the active ensemble */
	@Test
	void picksAppliedAndShotAutoPicked() throws Exception
	{
		RefractionContext context = ProjectTracesTest.projectWithTraces();
		ITraceTable table = context.getTraceTable();
		// The pick column is appended before the gather is read, so the gather's dictionary
		// already has the pick entry looked up below.
		int column = table.column_append(DelayTimeAutoPicker.PICK_NAME, DataType.Float);
		Ensemble ensemble = new Ensemble();
		// Passing false reads headers only, since the picks need no samples.
		context.ensemble_Shot(ensemble, 101, false);
		assertEquals(101, Tools_Ensemble.isShotEnsemble(ensemble));
		int pick = ensemble.dictionary().getEntryIndex(EnsembleHeaderDictionary.traceGroup, DelayTimeAutoPicker.PICK_NAME);
		for (int i = 0; i < ensemble.traceCount(); i++)
			ensemble.trace(i).header().putDouble(pick, 10.0 * (i + 1));
		context.applyShotPicks(ensemble, 101);
		for (int i = 0; i < ensemble.traceCount(); i++)
			assertEquals(10.0f * (i + 1), table.getFloat(ensemble.trace(i).id, column), 1e-6f);
		// Row 0 belongs to shot 100, which was never written, so it still reads 0.
		assertEquals(0.0f, table.getFloat(0, column), 1e-6f, "the other shot keeps its picks");

		context.autoPickShot(100, 0.0, 0.0);
		// Shot 100 has three traces, so a gather of three shows the auto-pick loaded the whole
		// shot.
		assertEquals(3, context.getActiveEnsemble().traceCount());
		assertEquals(100, Tools_Ensemble.isShotEnsemble(context.getActiveEnsemble()));

		DelayTimePickPanel panel = new DelayTimePickPanel();
		java.util.ArrayList<JCheckBox> boxes = StartTest.components(panel, JCheckBox.class);
		// The branch option is taken to be the last check box in component order, so adding a box
		// after it would point this test at the wrong control.
		JCheckBox option = boxes.get(boxes.size() - 1);
		option.setSelected(true);
		// actionPerformed is called directly with the box as the event source rather than by
		// clicking it.
		panel.actionPerformed(new ActionEvent(option, 0, null));
		assertTrue(context.updateBranchOption);
		option.setSelected(false);
		panel.actionPerformed(new ActionEvent(option, 0, null));
		assertFalse(context.updateBranchOption);
	}

	/** A step a layer; a step holds when its layer starts beyond the one before */
	@Test
	void calculatorSteps()
	{
		DelayTimeCalculator calculator = new DelayTimeCalculator();
		calculator.setStartOffsets(new double[] { 400.0, 1600.0, 1600.0 });
		assertEquals(3, calculator.getStepCount());
		// Step 0 has no earlier layer, so 400 passes; step 1 passes because 1600 is greater than
		// 400.
		assertTrue(calculator.runStep(0));
		assertTrue(calculator.runStep(1));
		assertFalse(calculator.runStep(2), "a layer starting where the one before starts");
		// There are only three steps (0-2), so index 3 fails.
		assertFalse(calculator.runStep(3));
	}

	/** The origin is the mean of the filled bins, the spacing their standard deviation */
	@Test
	void gridOriginAndSpacing()
	{
		Grid3D_Conversion conversion = new Grid3D_Conversion();
		conversion.setBinSize(10.0, 10.0);
		conversion.setRange(0, 4, 0, 4);
		BinningGrid grid = new BinningGrid(conversion);
		// Samples go to the centres of bins (1, 1) and (2, 3), with values 2 and 6.
		grid.addSample(grid.getX(1, 1), grid.getY(1, 1), 2.0f, 1.0f);
		grid.addSample(grid.getX(2, 3), grid.getY(2, 3), 6.0f, 1.0f);
		// The origin is the mean (2 + 6) / 2 = 4; the spacing is sqrt(((2-4)^2 + (6-4)^2) / 2) =
		// 2, which is the population deviation.
		assertEquals(4.0f, grid.getOrigin(), 1e-6f);
		assertEquals(2.0f, grid.spacing, 1e-6f);
	}

	/** The apply dialog's bar shows the scan's percentage: half full at 50 % */
	@Test
	void applyDialogProgress() throws Exception
	{
		ProjectTracesTest.projectWithTraces();
		DelayTimeApplyDialog dialog = RefractionProjects.show(DelayTimeApplyDialog.class, DelayTimeApplyDialog::new);
		JProgressBar bar = StartTest.components(dialog.getContentPane(), JProgressBar.class).get(0);
		// The bar is updated on the event thread, and the call waits until the update is done.
		SwingUtilities.invokeAndWait(() -> dialog.setPercentDone(50.0));
		SwingUtilities.invokeAndWait(dialog::dispose);
		// The bar keeps its value after the dialog is disposed, so 50 % reads as 0.5 of its range.
		assertEquals(0.5, bar.getPercentComplete(), 1e-9);
	}
}
