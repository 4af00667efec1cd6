package com.BrasaLin.Windows.Refraction.DelayTime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotCanvasTest;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The profile check map. A range dragged on the map (its handler's end) makes a 200-point profile from its
 * lower to its upper corner, checked by ColumnChecks, and draws the range as a red outline on the map.
 * The delay-column list's entries are formatted by a hidden string, so that list stays empty; the shot and
 * receiver layers of the map are named by hidden strings, so they draw nothing.
 */
public class ProfileCheckMapTest
{
	@BeforeAll
	static void home() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
	}

	@Test
	void rangeMakesAProfileAndIsDrawn()
	{
		DelayTimePanel2 panel = new DelayTimePanel2();
		panel.rangeHandler.minX = 100;
		panel.rangeHandler.minY = 200;
		panel.rangeHandler.maxX = 1095;
		panel.rangeHandler.maxY = 1195;
		panel.rangeHandler.dragInProgress = false;
		panel.handleGenericObjectListener(panel.rangeHandler, null);
		assertTrue(panel.table.column_count() > 2, "the checks add their columns");
		assertEquals(1195.0, panel.table.getDouble(199, 1), 1e-6, "the profile's last point lies at the upper corner's y");

		PlotCanvas canvas = panel.plotPanel.getCanvas();
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED })
			panel.rangeHandler.handleMouse(canvas, new MouseEvent(canvas, id, 0, MouseEvent.BUTTON1_DOWN_MASK, 9, 9, 1, false, MouseEvent.BUTTON1));
		panel.valueField.postActionEvent();
		assertEquals(1195.0, panel.table.getDouble(199, 1), 1e-6, "a click on the map (no drag) leaves the range: the riser count entered again makes its profile again");
		canvas.setSize(316, 316);
		// the station layers are named by hidden table names and draw nothing: a white survey area gives the map its extent
		canvas.addPaintable(new PlotCanvasTest.Box(0, 1300, 0, 1300, Color.white, 0), -10000);
		BufferedImage image = canvas.getImage();
		MapLayerType t = canvas.getAxes();
		assertEquals(MapLayerType.CanvasLayerOrder.Basemap, t.getLayerOrder());
		Color edge = new Color(image.getRGB(t.toPixelX(100), t.toPixelY(700)));
		assertTrue(edge.getRed() > 200 && edge.getGreen() < 100, edge.toString());
		assertEquals(Color.white.getRGB(), image.getRGB(t.toPixelX(600), t.toPixelY(700)));
	}
}
