package com.BrasaLin.Ensemble.Worker.Selectors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotCanvasTest;
import com.BrasaLin.Windows.Java2D.Paintables.FlowCounter;
import com.PecosCore.Ensemble.Ensemble;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/**
 * The project polygon the polygon trace filter keeps its traces by. (The filter itself can't run here: its
 * three box names and the shot and receiver header names it reads are hidden strings, so no box can be turned on.)
 */
public class PolygonTraceFilterTest
{
	/** The project polygon: points inside and outside, kept in its file, drawn on a map over its inside */
	@Test
	void projectPolygonContainsFilesAndDraws() throws Exception
	{
		FlowCounter polygon = new FlowCounter();
		assertFalse(polygon.contains(50, 50));
		polygon.parse("0 0, 100 0; 100 100 0 100");
		assertTrue(polygon.isValid());
		assertTrue(polygon.contains(50, 50));
		assertFalse(polygon.contains(150, 50));
		assertFalse(polygon.contains(50, -1));

		File file = Files.createTempFile("polygon", ".txt").toFile();
		polygon.write(file.getPath());
		FlowCounter read = new FlowCounter();
		read.read(file.getPath());
		assertEquals(4, read.xValues.length);
		assertEquals(100, read.yValues[2], 0);

		PlotCanvas canvas = PlotCanvasTest.canvas(216, 216);
		canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
		read.color = new Color(0, 0, 255);
		canvas.addPaintable(read, 0);
		BufferedImage image = canvas.getImage();
		MapLayerType t = canvas.getAxes();
		assertEquals(Color.blue.getRGB(), image.getRGB(t.toPixelX(50), t.toPixelY(50)));
		assertEquals(Color.white.getRGB(), image.getRGB(3, 3));
	}
}
