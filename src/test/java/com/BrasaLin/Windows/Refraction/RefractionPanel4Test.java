/*
 * Drives the refraction model panel on a project holding six traces, running every Swing step
 * through invokeAndWait on the event thread. Picks reach the panel's RefractionModel in two ways:
 * through select, setPoints and update, or through simulated clicks on its gather, map and section
 * canvases. A second RefractionModel opened on the project path reads back what the first one
 * kept. Canvases are sized and painted with getImage before any plot position is read or clicked.
 */
package com.BrasaLin.Windows.Refraction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.RefractionModel;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.PecosCore.Data.DataType;
import com.PecosCore.Data.Table_Memory;
import com.PecosCore.Shared.Range_Double;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The refraction model panel opens on a project with traces; a location picked on the map with first
 * breaks on its offset-time plot gets its line (velocity, intercept), is kept in the project and gives the
 * trace-build time, and a click on the map finds it after a tab has painted; the nearest station is found for the
 * shot gather.
 */
public class RefractionPanel4Test
{
	@BeforeAll
	static void home() throws Exception
	{
		TestEnsembles.temporaryHome();
	}

	@Test
	void modelPicksAndNearestStation() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		RefractionPanel4[] panel = new RefractionPanel4[1];
		// The one-element array carries the panel, built on the event thread, out of the lambda.
		SwingUtilities.invokeAndWait(() -> panel[0] = new RefractionPanel4());

		RefractionModel model = panel[0].model;
		// The last two arguments are the world position kept with the location; y 200 is read back
		// later from the saved model.
		model.select(10, 10, 100.0, 200.0);
		// The three points lie on time = 10 + 0.2 × offset, so the fit gives intercept 10, and the
		// expected velocity 5000 is 1000 / 0.2.
		model.setPoints(3, new double[] { 0.0, 100.0, 200.0 }, new double[] { 10.0, 30.0, 50.0 });
		model.update();
		assertEquals(1, model.pickCount(true));
		assertEquals(5000.0, model.selection.values[0], 1e-6);
		assertEquals(10.0, model.selection.values[1], 1e-6);
		SwingUtilities.invokeAndWait(() -> panel[0].refreshShotView());
		SwingUtilities.invokeAndWait(() -> {
			PlotCanvas map = panel[0].shotView.getCanvas(), tab = StartTest.components(panel[0], TabView.class).get(0).getCanvas();
			map.setSize(300, 300);
			map.getImage();
			// The location's plot position is read only after the map has painted at 300 by 300.
			int x = model.locations.get(0).plotX, y = model.locations.get(0).plotY;
			tab.setSize(700, 450);
			tab.getImage();
			// The click lands on the location's own plot position after the tab has painted too,
			// which is the case the message below names.
			model.select(x, y, 0.0, 0.0);
		});
		assertEquals(1, model.pickCount(false), "a click on the map finds its location after a tab has painted");

		RefractionModel kept = new RefractionModel();
		// A fresh model opened on the project folder sees only what the first model saved there.
		kept.open(context.projectPath());
		assertEquals(1, kept.pickCount(true));
		// 40 is the kept line at offset 150: 10 + 0.2 × 150.
		assertEquals(40.0, kept.timeAt(110.0, 190.0, 150.0), 1e-6);
		assertEquals(200.0, kept.locations.get(0).y, 1e-9);
		// These picks fit time = 23.33 + 0.5 × offset (mean offset 100, mean time 73.33, slope
		// 2500 / 5000), so at offset 150 the line ends at 98.33, above the last pick, 95.
		model.setPoints(3, new double[] { 50.0, 100.0, 150.0 }, new double[] { 45.0, 80.0, 95.0 });
		model.update();
		Range_Double x = new Range_Double(), y = new Range_Double();
		model.expandBounds(x, y, RefractionModel.ModelViewType.Branch.ordinal());
		assertEquals(0.0, x.rangeMin(), "the offset-time plot shows the fitted line from offset 0");
		assertEquals(98.0 + 1.0 / 3.0, y.rangeMax(), 1e-6, "and to its end time at the last offset, above the last pick");
		// This selection, far from the others at world 5000, 5000, holds no points and so no line.
		model.select(-1000, -1000, 5000.0, 5000.0);
		Range_Double mapX = new Range_Double(), mapY = new Range_Double();
		model.expandBounds(mapX, mapY, RefractionModel.ModelViewType.Velocity.ordinal());
		assertEquals(100.0, mapX.rangeMax(), 1e-9, "the velocity map spans the locations it colours, not one without a line");
		SwingUtilities.invokeAndWait(() -> model.clear());
		assertEquals(0, model.pickCount(false));
		kept.open(context.projectPath());
		assertEquals(0, kept.pickCount(false), "the cleared model is kept");

		// Stations 100, 101 and 102 sit at x 0, 50 and 100, all on y 0.
		Table_Memory stations = new Table_Memory();
		stations.column_append("id", DataType.Int);
		stations.column_append("x", DataType.Double);
		stations.column_append("y", DataType.Double);
		for (int i = 0; i < 3; i++)
		{
			int row = stations.row_increment();
			stations.putInt(row, 0, 100 + i);
			stations.putDouble(row, 1, 50.0 * i);
			stations.putDouble(row, 2, 0.0);
		}
		// From (60, 5), station 101 at x 50 is about 11.2 away, against 40.3 for x 100 and 60.2
		// for x 0.
		stations.selectNearestSpatialPoint(60.0, 5.0);
		assertEquals(101, stations.selectedIndex);
	}

	/** The first breaks picked on one location's shot gather are not carried onto the next location picked on the map */
	@Test
	void aSecondLocationGetsOnlyItsOwnPicks() throws Exception
	{
		RefractionContext context = RefractionProjects.withTraces();
		// Shots 100 and 101 match the shot numbers written into the traces; shot 102 at x 1700 has
		// no traces.
		context.getDatabase().executeUpdate("CREATE TABLE shots (id integer, x double precision, y double precision)");
		context.getDatabase().executeUpdate("INSERT INTO shots VALUES (100, 1617.0, 6789.0), (101, 1620.0, 6789.0), (102, 1700.0, 6789.0)");
		context.refresh();
		RefractionPanel4[] panel = new RefractionPanel4[1];
		SwingUtilities.invokeAndWait(() -> panel[0] = new RefractionPanel4());
		RefractionPanel4 p = panel[0];
		SwingUtilities.invokeAndWait(() -> {
			PlotCanvas gather = p.traceView.getCanvas();
			gather.setSize(300, 300);
			for (int location = 0; location < 2; location++)
			{
				// Location 0 is at world x 1617 and location 1 at 1620, at plot positions 10 and
				// 200.
				p.mouseHandler.worldX = 1617.0 + 3 * location;
				p.mouseHandler.worldY = 6789.0;
				p.mouseHandler.plotX = p.mouseHandler.plotY = 10 + 190 * location;
				p.handleMouseSelection();
				// The first gather gets three picks and the second gets one, so carried-over picks
				// would show in the counts.
				for (int pick = 0; pick < 3 - 2 * location; pick++)
					gather.mouseClicked(new MouseEvent(gather, MouseEvent.MOUSE_CLICKED, 0, 0, 50 + 50 * pick, 50 + 40 * pick, 1, false, MouseEvent.BUTTON1));
			}
		});
		assertEquals(3, p.model.locations.get(0).pointX.length);
		assertEquals(1, p.model.selection.pointX.length, "the second location has the one pick made on its gather");
		SwingUtilities.invokeAndWait(() -> {
			PlotCanvas gather = p.traceView.getCanvas();
			// Two shift left clicks at y 80 are followed by a right click at y 120, which is the
			// click expected to empty the section.
			for (int button : new int[] { MouseEvent.BUTTON1, MouseEvent.BUTTON1, MouseEvent.BUTTON3 })
				gather.mouseClicked(new MouseEvent(gather, MouseEvent.MOUSE_CLICKED, 0, (button == MouseEvent.BUTTON1) ? InputEvent.SHIFT_DOWN_MASK : 0, 60, 60 + 20 * button, 1, false, button));
		});
		assertEquals(0, p.sectionView.getCanvas().getPaintables().size(), "a right click on the gather, which removes the model points, removes their line from the section");

		SwingUtilities.invokeAndWait(() -> {
			PlotCanvas map = p.shotView.getCanvas();
			map.setSize(300, 300);
			map.getImage();
			// The move puts the cursor on the selected location before R is pressed.
			map.mouseMoved(new MouseEvent(map, MouseEvent.MOUSE_MOVED, 0, 0, p.model.selection.plotX, p.model.selection.plotY, 0, false));
			map.keyPressed(new KeyEvent(map, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_R, 'r'));
		});
		assertEquals(1, p.model.locations.size(), "R on the map removes the selected location");
		assertEquals(0, p.pointPickHandler.pickCount, "and the gather view no longer draws its picks");
		// Each pass selects a location again and picks once before clicking the button, so each
		// button has picks to remove.
		for (AbstractButton removesAll : new AbstractButton[] { p.resetButton, p.tomoRadio })
		{
			SwingUtilities.invokeAndWait(() -> {
				p.handleMouseSelection();
				PlotCanvas gather = p.traceView.getCanvas();
				gather.mouseClicked(new MouseEvent(gather, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 50, 1, false, MouseEvent.BUTTON1));
				removesAll.setEnabled(true); // the tomography mode, once a run left bins
				removesAll.doClick();
			});
			assertEquals(0, p.model.locations.size());
			assertEquals(0, p.pointPickHandler.pickCount, "Reset and the tomography mode leave no picks of the removed locations drawn on the gather");
		}
		SwingUtilities.invokeAndWait(() -> {
			p.fallbackRadio.doClick();
			// This gather is shown after gathers that had traces.
			p.mouseHandler.worldX = 1700.0; // shot 102, which has no traces
			p.handleMouseSelection();
			PlotCanvas gather = p.traceView.getCanvas();
			for (int pick = 0; pick < 3; pick++)
				gather.mouseClicked(new MouseEvent(gather, MouseEvent.MOUSE_CLICKED, 0, 0, 50 + 50 * pick, 50 + 40 * pick, 1, false, MouseEvent.BUTTON1));
		});
		assertEquals(0, p.model.selection.pointX.length, "an empty gather, shown after one with traces, takes no picks");
	}
}
