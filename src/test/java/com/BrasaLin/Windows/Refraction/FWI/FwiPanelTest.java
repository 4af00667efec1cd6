package com.BrasaLin.Windows.Refraction.FWI;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Math.BinningGrid;
import com.BrasaLin.Refraction.FWI.FWI;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Refraction.Tomography.TomographyModel;
import com.BrasaLin.Windows.Refraction.RefractionProjects;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Select builds a 3-D model from the tomography picks and saves it as an FWI model folder; the panel lists
 * the folders, loads one, shows its grids and the section, and the model gives station statics.
 */
public class FwiPanelTest
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	/** Select run in a new panel on the tomography picks at (0, 0) of 1500 m/s and (400, 0) of 2500 m/s (depth 50), and the one pick given (x, y, velocity, depth) */
	static FwiPanel selected(RefractionContext context, double... pick) throws Exception
	{
		context.getTomographyModel().addPick(0.0, 0.0, 1500.0, 50.0);
		context.getTomographyModel().addPick(400.0, 0.0, 2500.0, 50.0);
		if (pick.length == 4)
			context.getTomographyModel().addPick(pick[0], pick[1], pick[2], pick[3]);
		FwiPanel[] panel = new FwiPanel[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new FwiPanel());
		SwingUtilities.invokeAndWait(() -> panel[0].runTomography());
		return panel[0];
	}

	@Test
	void selectLoadAndStatics() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		FwiPanel[] panel = { selected(context, 0.0, 400.0, 2000.0, 60.0) };

		FWI made = context.fwiModel();
		assertNotNull(made);
		assertEquals(1, panel[0].directoryList.getItemCount());
		assertEquals(made.directoryName(), panel[0].directoryList.getSelectedString());

		FWI loaded = new FWI(made.directoryName());
		assertEquals(made.countX(), loaded.countX());
		assertEquals(made.countZ(), loaded.countZ());
		BinningGrid top = loaded.primaryGrid(loaded.countZ() - 1);
		assertEquals(made.primaryGrid(made.countZ() - 1).getValues()[3][4], top.getValues()[3][4]);
		assertTrue(top.getValues()[0][0] >= 1500f && top.getValues()[0][0] <= 2500f);

		// a datum 10 m above at 1000 m/s adds 10 ms; one 20 m below takes off the time through the model
		loaded.evaluate(0.0, 0.0, 0.0, 10.0, 0.0, 1000.0);
		assertEquals(10.0, loaded.lastValue, 1e-9);
		loaded.evaluate(0.0, 0.0, 0.0, -20.0, 5.0, 1000.0);
		assertTrue(loaded.lastValue < 5.0 - 1000.0 * 20.0 / 2500.0 + 1e-9 && loaded.lastValue > 5.0 - 1000.0 * 20.0 / 1500.0 - 1e-9);
		assertTrue(Float.isNaN(loaded.gridAt(1.0e6f).getValues()[0][0]));

		// the section of the velocity grid along a line, coloured between the velocities at its ends
		TomographyModel tomography = context.tomographyResult();
		tomography.locate(0.0, 0.0, true, true);
		assertEquals(loaded.primaryGrid(loaded.countZ() - 1).valueAt(0.0, 0.0), tomography.sampledValue, 1.0);
		TomographyGrid section = tomography.createGrid();
		tomography.fillSection(section, 0.0, 0.0, 400.0, 0.0);
		assertTrue(section.values.length > 1);
		assertEquals(loaded.countZ(), section.values[0].length);
		assertEquals(loaded.primaryGrid(loaded.countZ() - 1).valueAt(400.0, 0.0), section.values[section.values.length - 1][section.values[0].length - 1], 1.0, "the section runs from the first point to the second");

		// Apply fits the model to the picks within the window and saves it;
		// a second pick at (0,0) with twice the model's time: the velocities there are scaled by (1 + 0.5) / 2
		float before = loaded.primaryGrid(0).valueAt(0.0, 0.0);
		context.getTomographyModel().addPick(0.0, 0.0, 750.0, 50.0);
		loaded.applyWindow(100.0f, true);
		assertEquals(0.75 * before, loaded.primaryGrid(0).valueAt(0.0, 0.0), 1.0, "the fit scales the velocities by the picks' times");
		assertEquals(loaded.primaryGrid(0).getValues()[2][2], new FWI(made.directoryName()).primaryGrid(0).getValues()[2][2]);
		SwingUtilities.invokeAndWait(() -> panel[0].loadSelectedModel());
		assertEquals(made.directoryName(), context.fwiModel().directoryName());
	}

	/** A pick without a velocity (0, as the interactive tomography's runs drop it) gives the model no velocity, in Select nor in the automatic Apply */
	@Test
	void pickWithoutVelocityLeftOut() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		FwiPanel[] panel = { selected(context, 200.0, 0.0, 0.0, 50.0) };
		FWI made = context.fwiModel();
		assertEquals(2000.0, made.primaryGrid(made.countZ() - 1).valueAt(200.0, 0.0), 50.0, "midway between the picks with a velocity");
		made.applyWindow(100.0f, true);
		assertEquals(2000.0, made.primaryGrid(made.countZ() - 1).valueAt(200.0, 0.0), 50.0, "the picks with a velocity fit already");
	}

	/** A second Select within the same second makes a model folder of its own; the first model is kept */
	@Test
	void secondSelectKeepsTheFirstModel() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		FwiPanel[] panel = { selected(context) };
		FWI first = context.fwiModel();
		context.getTomographyModel().addPick(400.0, 400.0, 3500.0, 50.0);
		SwingUtilities.invokeAndWait(() -> panel[0].runTomography());
		assertEquals(2, panel[0].directoryList.getItemCount());
		assertEquals(first.countY(), new FWI(first.directoryName()).countY(), "the first model's folder still holds it");
	}
}
