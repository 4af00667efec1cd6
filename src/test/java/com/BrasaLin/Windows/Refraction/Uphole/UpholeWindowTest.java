/*
 * Exercises the uphole model and its window end to end. Text files of x, y and velocity are
 * imported into the model of an open refraction project, gridded into a velocity layer with a
 * reach counted in grid steps, queried, selected, dragged, exported and reloaded. The window must
 * then follow the model of the next project opened, keep one profile on its velocity plot, and
 * redraw its map, offset plot and velocity plot when a station moves or new stations are imported.
 * A second test has the column page read the table that the name page stored in their shared
 * settings.
 */
package com.BrasaLin.Windows.Refraction.Uphole;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Math.GatherLayer;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Refraction.Uphole.TableNameSettings;
import com.BrasaLin.Refraction.Uphole.UpholeModel;
import com.BrasaLin.Refraction.Uphole.UpholeStation;

import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.BrasaLin.Windows.Synthetic.SignalDesignerTest;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The uphole model read from a file, gridded, selected, dragged and written back, and the window's model in the next project.
 * (Station velocities estimated from the shot and receiver tables need their hidden column names.)
 */
public class UpholeWindowTest
{
	@Test
	void stationsAreGriddedEditedAndExported() throws Exception
	{
		TestEnsembles.temporaryHome();
		RefractionContext context = RefractionProjects.open();

		File file = File.createTempFile("uphole", ".txt");
		UpholeModel model = context.getUpholeModel();
		Files.writeString(file.toPath(), "612345.6 8765432.1 1000\n612345.6 8765456.1 2000\n");
		model.importData(file.getPath());
		model.buildGrid(150, 3);
		// The two stations are 24 m apart; split into 149 steps that is 24/149 m a step, so 72/149
		// m north of the first station is exactly its reach of three steps.
		assertEquals(1000.0, model.velocityAt(612345.6, 8765432.1 + 72.0 / 149), 1e-6, "at northings above 8388608 m, the cell 3 cells from a station 24 m from the other is within its reach");
		// The first line holds column names, and the count of three below shows it becomes no
		// station.
		Files.writeString(file.toPath(), "x y v\n0 0 1000\n100 0 2000\n0 100 1500\n");
		model.importData(file.getPath());
		assertEquals(3, model.stations.size());
		// With 150 points over 100 m and a reach of 10 steps, each station fills about 10 ×
		// 100/149 ≈ 6.7 m around it, while (50, 50) is about 70.7 m from the nearest station.
		model.buildGrid(150, 10);
		assertNotNull(model.sectionLayer);
		assertEquals(1000.0, model.velocityAt(0, 0), 1.0, "a cell on a station has its velocity");
		assertEquals(1500.0, model.velocityAt(0, 100), 1.0);
		assertTrue(Double.isNaN(model.velocityAt(50, 50)), "a cell beyond the reach of every station stays empty");

		// (90, 5) is about 11 m from station 1 at (100, 0) and 90 m or more from the others, so
		// station 1 is chosen.
		model.selectAt(90, 5);
		assertEquals(1, model.selected);
		// Station 1 is 100 m from station 0, inside the 50 to 150 m gather.
		assertTrue(new GatherLayer(model, 150, false, 50).contains(model.stations.get(1), model.stations.get(0)));
		UpholeStation south = new UpholeStation(612345.6, 8765432.1, 1000);
		GatherLayer ring = new GatherLayer(model, 466.2, true, 66.6);
		assertTrue(ring.contains(south, new UpholeStation(612345.6, 8765498.7, 2000)) && ring.contains(south, new UpholeStation(612345.6, 8765898.3, 2000)), "at UTM northing 8765432.1, the stations 66.6 m and 466.2 m north lie in the gather from 66.6 m to 466.2 m");
		// The drag moves the selected station 1 by 10 in x, from 100 to 110.
		model.applyDrag(10, 0);
		assertEquals(110.0, model.stations.get(1).x, 1e-9);

		File out = File.createTempFile("uphole", ".txt");
		model.exportData(out.getPath());
		assertEquals("110.0 0.0 2000.0", Files.readAllLines(out.toPath()).get(1));
		model.loadData(out.getPath());
		assertEquals(110.0, model.stations.get(1).x, 1e-9);
		assertEquals(0.0, model.stations.get(1).velocity, "load reads positions only");

		// A one-element array carries the window out of the lambda run on the event thread.
		UpholeWindow[] window = new UpholeWindow[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new UpholeWindow());
		Files.writeString(file.toPath(), "0 0 1000\n50 50 1200\n");
		// The window was built before this project opened, yet the count below finds these
		// stations through the window's model.
		RefractionProjects.open().getUpholeModel().importData(file.getPath());
		assertEquals(2, window[0].upholeModel.stations.size(), "the open window shows the stations imported into the next project");
		SwingUtilities.invokeAndWait(() -> {
			// The first update draws a profile from (0, 0) to (50, 0), the second one to (50, 50);
			// the count below shows only the second remains.
			window[0].pickMarker.x1 = window[0].pickMarker.y1 = window[0].pickMarker.y2 = 0;
			window[0].pickMarker.x2 = 50;
			window[0].updatePickMarker();
			window[0].pickMarker.y2 = 50;
			window[0].updatePickMarker();
		});
		assertEquals(2, window[0].plotPanel.getCanvas(0).getPaintables().size(), "a second profile replaces the first: one velocity layer and its grid");
		// The flags are indexed in the order the canvases are passed: map, offset plot, velocity
		// plot.
		boolean[] redrawn = com.BrasaLin.Windows.Java2D.PlotCanvasTest.redraws(window[0].mapPanelA.getCanvas(), window[0].gridPanel.getCanvas(), window[0].plotPanel.getCanvas(0));
		SwingUtilities.invokeAndWait(() -> {
			// Dragging station 1 by 10 in x through the window's handler moves it from 50 to 60.
			window[0].upholeModel.selected = 1;
			window[0].dragHandler.dx = 10.0;
			window[0].handleGenericObjectListener(window[0].dragHandler, null);
		});
		assertEquals(60.0, window[0].upholeModel.stations.get(1).x, 1e-9);
		assertTrue(redrawn[0] && redrawn[1], "a station dragged on the map or the offset plot is drawn moved on both");
		// The flags are cleared so the import is judged on its own redraws.
		Arrays.fill(redrawn, false);
		SignalDesignerTest.chooseFile(window[0].importButton, file);
		javax.swing.RepaintManager.setCurrentManager(null);
		assertTrue(redrawn[1] && redrawn[2], "stations imported in the window drop the old gather from the offset plot and the old profile from the velocity plot");
	}

	/** The column page offers the columns of the source table that the first page names */
	@Test
	void columnPageOffersTheSourceColumns() throws Exception
	{
		RefractionContext context = RefractionProjects.open();
		// The table is dropped first so a rerun creates it with exactly these three columns.
		context.getDatabase().executeUpdate("DROP TABLE IF EXISTS h227");
		context.getDatabase().executeUpdate("CREATE TABLE h227 (px double precision, py double precision, pz double precision)");
		TableNameSettings settings = new TableNameSettings();
		TableNamePage names = new TableNamePage(settings);
		names.tableCombo.setStringArray(new ArrayList<String>(Arrays.asList("h227")));
		// Leaving the name page stores the table in the shared settings that the column page reads
		// when entered.
		names.leavePage();
		ColumnMappingWidget columns = new ColumnMappingWidget(settings);
		columns.enterPage();
		// The three columns are offered in table order with no blank entry, so py is item 1.
		assertEquals(3, columns.xCombo.getItemCount());
		assertEquals("py", columns.xCombo.getItemAt(1));
	}
}
