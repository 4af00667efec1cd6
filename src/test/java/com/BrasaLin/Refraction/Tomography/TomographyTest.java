package com.BrasaLin.Refraction.Tomography;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Tomography.VNS.TravelTimeSolver;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Refraction.Tomography.EikonalComponent;
import com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyPanel;
import com.BrasaLin.WaveEquation.EikonalSolver;
import com.BrasaLin.WaveEquation.GridGeometry;

/**
 * The tomography layer: the eikonal (fast sweeping) and ray-traced travel times against the analytic
 * constant-velocity times (the ray-traced velocity column uses the ray tracer), the VNS vertical times, the wave-equation
 * eikonal front, and the tomography panels opening by class name.
 */
public class TomographyTest
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	static float[][][] constant(int nx, int ny, int nz, float velocity)
	{
		float[][][] grid = new float[nx][ny][nz];
		for (float[][] plane : grid)
			for (float[] row : plane)
				java.util.Arrays.fill(row, velocity);
		return grid;
	}

	/** The fast-sweeping first arrivals of a point source in a 2000 m/s grid are r/v within the first-order error */
	@Test
	void eikonalMatchesTheConstantVelocityTime()
	{
		double[][][] t = EikonalSolver.travelTimes(constant(31, 31, 31, 2000f), 10.0, 15, 15, 15);
		for (int[] cell : new int[][] { { 30, 15, 15 }, { 15, 0, 15 }, { 0, 0, 0 }, { 25, 5, 20 }, { 15, 15, 15 } })
		{
			double r = 10.0 * Math.sqrt(Math.pow(cell[0] - 15, 2) + Math.pow(cell[1] - 15, 2) + Math.pow(cell[2] - 15, 2));
			assertEquals(r / 2000.0, t[cell[0]][cell[1]][cell[2]], 0.05 * r / 2000.0 + 1e-12, "time at " + java.util.Arrays.toString(cell));
		}
	}

	/** The straight-ray and the traced (bent) ray velocities of a constant model are its velocity; a fast layer below bends the ray */
	@Test
	void rayTracerMatchesTheConstantVelocityTime()
	{
		VelocityModel model = new VelocityModel(0.0, 0.0, -100.0, 10.0, constant(21, 3, 11, 2500f));
		model.evaluate(10.0, 10.0, -5.0, 180.0, 10.0, -5.0);
		assertEquals(2500.0, model.result, 1e-6);
		RayTracer tracer = model.createRayTracer();
		model.prepare(tracer, 10.0, 10.0, 180.0, 10.0);
		tracer.setDepth(-5f);
		tracer.trace(-5f, 0);
		assertEquals(170.0 / 2500.0, tracer.time, 0.02 * 170.0 / 2500.0);
		assertEquals(2500.0, tracer.result, 50.0);
		tracer.setDepth(-95f);
		tracer.trace(-5f, 0);
		assertEquals(Math.hypot(170.0, 90.0) / 2500.0, tracer.time, 0.05 * Math.hypot(170.0, 90.0) / 2500.0);
		assertEquals(2500.0, tracer.result, 50.0);

		float[][][] layered = constant(21, 3, 11, 1000f);
		for (float[][] plane : layered)
			for (float[] row : plane)
				java.util.Arrays.fill(row, 0, 6, 4000f);
		VelocityModel twoLayers = new VelocityModel(0.0, 0.0, -100.0, 10.0, layered);
		twoLayers.prepare(tracer, 0.0, 10.0, 200.0, 10.0);
		tracer.setDepth(0f);
		tracer.trace(0f, 0);
		assertEquals(200.0 / 4000.0 + 2 * 50.0 * Math.sqrt(1.0 - 1.0 / 16.0) / 1000.0, tracer.time, 0.015, "the head wave through the fast layer 50 m down comes first");
	}

	/** VNS: the vertical time from the datum through 1000 m/s then 2000 m/s nodes */
	@Test
	void vnsVerticalTimes()
	{
		TravelTimeSolver solver = new TravelTimeSolver(100.0, new float[] { 0f, 50f }, new float[] { 1000f, 2000f });
		solver.computeTravelTime(0.0, 0.0, 50.0, false, true);
		assertEquals(50.0, solver.travelTime, 1e-6);
		solver.computeTravelTime(0.0, 0.0, 0.0, false, true);
		assertEquals(75.0, solver.travelTime, 1e-6);
		TravelTimeSolver.StaticEntry station = new TravelTimeSolver.StaticEntry();
		station.elevation = 50.0;
		solver.shotStatics.put(station, 7);
		solver.applyShotStatics();
		assertEquals(-1000.0 * Math.log(2.0) / 20.0, station.value, 0.01, "linear 1000 to 2000 m/s over 50 m");
	}

	/** The VNS panel shows the project's model, and none once another project opens */
	@Test
	void vnsPanelFollowsTheProject() throws Exception
	{
		RefractionProjects.open().setSolver(new TravelTimeSolver(100.0, new float[] { 0f, 50f }, new float[] { 1000f, 2000f }));
		JTable[] table = new JTable[1];
		javax.swing.JFrame frame = new javax.swing.JFrame();
		SwingUtilities.invokeAndWait(() -> {
			TomographyPanel panel = new TomographyPanel();
			frame.add(panel);
			frame.pack();
			table[0] = (JTable) ((JScrollPane) panel.getComponent(0)).getViewport().getView();
		});
		assertEquals(2, table[0].getRowCount());
		RefractionProjects.open();
		SwingUtilities.invokeAndWait(() -> {});
		frame.dispose();
		assertEquals(0, table[0].getRowCount(), "the project opened next has no VNS model");
	}

	/** The eikonal view draws the project's velocity model, and draws again (empty) once another project opens */
	@Test
	void eikonalViewFollowsTheProject() throws Exception
	{
		RefractionProjects.open().setVelocityModel(new VelocityModel(0.0, 0.0, -50.0, 10.0, constant(5, 3, 6, 1500f)));
		EikonalComponent view = new EikonalComponent();
		javax.swing.JFrame frame = new javax.swing.JFrame();
		SwingUtilities.invokeAndWait(() -> {
			frame.add(view);
			frame.pack();
		});
		boolean[] redrawn = com.BrasaLin.Windows.Java2D.PlotCanvasTest.redraws(view);
		RefractionProjects.open();
		SwingUtilities.invokeAndWait(() -> {});
		javax.swing.RepaintManager.setCurrentManager(null);
		frame.dispose();
		assertTrue(redrawn[0], "the last project's model is not left on show");
	}

	/** The wave-equation eikonal solver's front (mode 1) has reached the cells whose time is past */
	@Test
	void eikonalWaveFront() throws Exception
	{
		GridGeometry geometry = new GridGeometry();
		geometry.setSize(21, 21, 21);
		geometry.setSpacing(10.0);
		geometry.setOrigin(0.0, 0.0, 0.0);
		float[][][] velocity = geometry.createVolume(null);
		for (float[][] plane : velocity)
			for (float[] row : plane)
				java.util.Arrays.fill(row, 1000f);
		EikonalSolver solver = new EikonalSolver();
		solver.initSource(geometry, 100.0, 100.0, 100.0, 1.0);
		solver.initGaussianWeights(geometry, 0, 0.5);
		solver.simulate(geometry, 50.0, 1);
		float[][][] field = geometry.getField(EikonalSolver.WAVEFIELD);
		assertEquals(1.0f, field[13][10][10], 1e-6f, "30 m away at 50 ms");
		assertEquals(0.0f, field[19][10][10], 1e-6f, "90 m away at 50 ms");
		solver.simulate(geometry, 50.0, 1);
		assertEquals(1.0f, geometry.getField(EikonalSolver.WAVEFIELD)[19][10][10], 1e-6f, "90 m away at 100 ms");
	}

	/** The tomography panels open by class name (as the menus show them) */
	@Test
	void panelsOpenByClassName() throws Exception
	{
		RefractionContext.getInstance().setVelocityModel(new VelocityModel(0.0, 0.0, -50.0, 10.0, constant(5, 3, 6, 1500f)));
		for (String name : new String[] { "com.BrasaLin.Windows.Refraction.Tomography.EikonalComponent",
				"com.BrasaLin.Windows.Refraction.Tomography.VNS.TomographyPanel",
				"com.BrasaLin.Windows.Refraction.Tomography.TomographyDelayUpdater",
				"com.BrasaLin.Windows.Refraction.Tomography.VNS.StaticsApplier" })
		{
			JComponent[] panel = new JComponent[1];
			SwingUtilities.invokeAndWait(() ->
			{
				try
				{
					panel[0] = (JComponent) Class.forName(name).getDeclaredConstructor().newInstance();
					panel[0].setSize(200, 100);
					panel[0].paint(new java.awt.image.BufferedImage(200, 100, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			});
			assertNotNull(panel[0], name);
		}
		RefractionContext.getInstance().setVelocityModel(null);
	}
}
