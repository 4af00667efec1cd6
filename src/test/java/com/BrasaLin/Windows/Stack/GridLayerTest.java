package com.BrasaLin.Windows.Stack;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.BrasaLin.Application.MainWindow;
import com.BrasaLin.Application.ProjectRoutesTest;
import com.BrasaLin.Application.StartTest;
import com.BrasaLin.Refraction.RefractionContext;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotCanvasTest;
import com.BrasaLin.Windows.Refraction.RefractionProjects;
import com.PecosCore.Math.Grid3D_Conversion;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.SharedApplicationData;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The grid overlay, lines every step bins over the extent of the shots and receivers, drawn red at their
 * world positions. The SQL that reads the shot and receiver x and y (its table and column names) is hidden, so
 * the points are handed to the layer's includeTable here as its query would.
 */
public class GridLayerTest
{
	static double[][] points;

	static class PointsGrid extends GridLayer
	{
		PointsGrid(int yStep, int xStep)
		{
			super(yStep, xStep);
		}

		@Override
		protected void includeTable(String table)
		{
			Grid3D_Conversion conv = RefractionContext.getInstance().getGridConversion();
			for (double[] p : points)
			{
				conv.setWorldLocation(p[0], p[1]);
				maxX = Math.max(maxX, conv.P);
				minX = Math.min(minX, conv.P);
				maxY = Math.max(maxY, conv.Q);
				minY = Math.min(minY, conv.Q);
			}
		}
	}

	static boolean red(BufferedImage image, MapLayerType t, double x, double y)
	{
		Color c = new Color(image.getRGB(t.toPixelX(x), t.toPixelY(y)));
		return c.getRed() > 200 && c.getGreen() < 80 && c.getBlue() < 80;
	}

	@Test
	void gridLinesEveryStepOverThePoints()
	{
		Grid3D_Conversion conv = RefractionContext.getInstance().getGridConversion(), kept = conv.clone();
		try
		{
			drawGrid(conv);
		}
		finally
		{
			conv.setOrigin(kept.originX(), kept.originY());
			conv.setInlineAngle(kept.inlineAngle());
			conv.setBinSize(kept.inlineBinSize(), kept.crosslineBinSize());
			conv.setInlineAtOrigin(kept.inlineAtOrigin());
			conv.setCrosslineAtOrigin(kept.crosslineAtOrigin());
		}
	}

	/**
	 * From the Panels menu: the refraction stack's map holds the grid. Its query of the shot and receiver x and y
	 * is a hidden string (GridLayer.java:160), so it stops there and the grid has no line.
	 */
	@Test
	void stackMapHoldsTheGrid() throws Exception
	{
		System.setProperty("refraction.home", Files.createTempDirectory("home").toString());
		RefractionProjects.withTraces();
		MainWindow window = StartTest.open(SharedApplicationData.x);
		int failures = ExceptionMonitor.instance().getRowCount();
		SwingUtilities.invokeAndWait(ProjectRoutesTest.find(window.getJMenuBar().getMenu(1).getPopupMenu(), "Refraction stack")::doClick);
		RefractionStackPanel panel = (RefractionStackPanel) window.openComponents()[0];
		GridLayer grid = (GridLayer) panel.plotWidget.getCanvas().getPaintables().stream().map(layer -> layer.paintable).filter(layer -> layer instanceof GridLayer).findFirst().get();
		assertNotNull(ProjectRoutesTest.raisedIn(failures, GridLayer.class, "includeTable"));
		assertEquals(0, grid.xLines.size() + grid.yLines.size());
		window.dispose();
	}

	static void drawGrid(Grid3D_Conversion conv)
	{
		conv.setOrigin(0, 0);
		conv.setInlineAngle(0);
		conv.setBinSize(10, 10);
		conv.setInlineAtOrigin(0);
		conv.setCrosslineAtOrigin(0);
		points = new double[][] { { 0, 0 }, { 200, 100 } };
		GridLayer grid = new PointsGrid(5, 5);
		assertEquals(2, grid.xLines.size(), "crossline 0 and 5");
		assertEquals(4, grid.yLines.size(), "inline 0, 5, 10, 15");
		assertEquals(50, grid.xLines.get(1).worldY1, 1e-9);
		assertEquals(200, grid.xLines.get(1).worldX2, 1e-9);
		assertEquals(100, grid.yLines.get(2).worldX1, 1e-9);

		PlotCanvas canvas = PlotCanvasTest.canvas(416, 216);
		canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Basemap);
		canvas.addPaintable(new PlotCanvasTest.Box(0, 200, 0, 100, Color.white, 0), 0);
		canvas.addPaintable(grid, 1);
		BufferedImage image = canvas.getImage();
		MapLayerType t = canvas.getAxes();
		assertEquals(true, red(image, t, 100, 25), "inline 10");
		assertEquals(true, red(image, t, 150, 80), "inline 15");
		assertEquals(true, red(image, t, 25, 50), "crossline 5");
		assertEquals(false, red(image, t, 25, 25));
		assertEquals(false, red(image, t, 175, 75));
	}
}
