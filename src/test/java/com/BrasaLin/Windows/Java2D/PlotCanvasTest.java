package com.BrasaLin.Windows.Java2D;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Refraction.Tomography.TomographyGrid;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.BrasaLin.Windows.Java2D.Paintables.GridPainter;
import com.PecosCore.Shared.Range_Double;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.time.Duration;

import org.junit.jupiter.api.Test;

/** The rules of the plotting framework: the world-to-pixel transform, fitting the view to the data, the order layers are drawn in */
public class PlotCanvasTest
{
	/** A world rectangle filled in one colour */
	public static class Box implements PaintListener
	{
		final double x1, x2, y1, y2;
		final Color color;
		final int priority;

		public Box(double x1, double x2, double y1, double y2, Color color, int priority)
		{
			this.x1 = x1;
			this.x2 = x2;
			this.y1 = y1;
			this.y2 = y2;
			this.color = color;
			this.priority = priority;
		}

		public boolean isHidden(int layer)
		{
			return false;
		}

		public int getPriority(int layer)
		{
			return priority;
		}

		public void paint(PaintContext context, int layer)
		{
			if (context.mode != 0)
				return;
			MapLayerType t = context.layer;
			int px1 = t.toPixelX(x1), px2 = t.toPixelX(x2), py1 = t.toPixelY(y1), py2 = t.toPixelY(y2);
			context.graphics.setColor(color);
			context.graphics.fillRect(Math.min(px1, px2), Math.min(py1, py2), Math.abs(px2 - px1), Math.abs(py2 - py1));
		}

		public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
		{
			rangeX.expandRange(x1);
			rangeX.expandRange(x2);
			rangeY.expandRange(y1);
			rangeY.expandRange(y2);
		}

		public void expandValueRange(Range_Double range, int layer)
		{
		}

		public void beginPaint(PaintContext context)
		{
		}
	}

	/** A canvas of that size (its plot area 16 pixels smaller each way) */
	public static PlotCanvas canvas(int width, int height)
	{
		PlotCanvas canvas = new PlotCanvas();
		canvas.setSize(width, height);
		return canvas;
	}

	/** From now until RepaintManager.setCurrentManager(null), which of the components are asked to redraw */
	public static boolean[] redraws(javax.swing.JComponent... components)
	{
		boolean[] redrawn = new boolean[components.length];
		javax.swing.RepaintManager.setCurrentManager(new javax.swing.RepaintManager()
		{
			@Override
			public void addDirtyRegion(javax.swing.JComponent c, int x, int y, int w, int h)
			{
				for (int i = 0; i < components.length; i++)
					redrawn[i] |= (c == components[i]);
			}
		});
		return redrawn;
	}

	public static Color color(BufferedImage image, int x, int y)
	{
		return new Color(image.getRGB(x, y), true);
	}

	/** World to pixel and back gives the point again, for each layer order; the world rectangle fills the plot area */
	@Test
	void transformRoundTrip()
	{
		for (MapLayerType.CanvasLayerOrder order : MapLayerType.CanvasLayerOrder.values())
		{
			MapLayerType t = new MapLayerType();
			t.setLayerOrder(order);
			t.setView(-50, 150, 1000, 1400, new Rectangle(10, 20, 400, 200));
			double[][] points = { { -50, 1000 }, { 150, 1400 }, { 37.5, 1234.5 } };
			for (double[] p : points)
			{
				double px = t.getScaleX() * p[0] + t.getOffsetX(), py = t.getScaleY() * p[1] + t.getOffsetY();
				assertEquals(p[0], t.toWorldX(px), 1e-9, order.name());
				assertEquals(p[1], t.toWorldY(py), 1e-9, order.name());
				assertEquals(p[0], t.toWorldX(t.toPixelX(p[0])), 0.5 / Math.abs(t.getScaleX()), order.name());
				assertEquals(p[1], t.toWorldY(t.toPixelY(p[1])), 0.5 / Math.abs(t.getScaleY()), order.name());
			}
			assertTrue(t.toPixelX(-50) >= 10 && t.toPixelX(150) <= 410, order.name());
			if (order == MapLayerType.CanvasLayerOrder.Inverted)
			{
				assertEquals(20, t.toPixelY(1000));
				assertEquals(220, t.toPixelY(1400));
			}
			else if (order == MapLayerType.CanvasLayerOrder.Normal)
			{
				assertEquals(220, t.toPixelY(1000));
				assertEquals(20, t.toPixelY(1400));
				assertEquals(10, t.toPixelX(-50));
				assertEquals(410, t.toPixelX(150));
			}
			else
			{
				// a map: one scale both ways, the data centred
				assertEquals(t.getScaleX(), -t.getScaleY(), 1e-12);
				assertEquals(210, t.toPixelX(50));
				assertEquals(120, t.toPixelY(1200));
				// a zoomed map keeps one scale when its area changes shape
				t.setZoom(new double[] { 0, 100, 1100, 1300 });
				t.setView(-50, 150, 1000, 1400, new Rectangle(10, 20, 300, 200));
				assertEquals(t.getScaleX(), -t.getScaleY(), 1e-12);
			}
		}
	}

	/** The canvas fits its view to the bounds of its paintables; a zoom shows less, fitView shows all again */
	@Test
	void fitToViewBounds()
	{
		PlotCanvas canvas = canvas(216, 116);
		canvas.addPaintable(new Box(10, 20, 100, 200, Color.red, 0), 0);
		assertArrayEquals(new double[] { 10, 20, 100, 200 }, canvas.getDataBounds(), 1e-12);
		BufferedImage image = canvas.getImage();
		MapLayerType axes = canvas.getAxes();
		assertEquals(10, axes.getHorizontalStart(), 1e-9);
		assertEquals(20, axes.getHorizontalEnd(), 1e-9);
		assertEquals(200, axes.getVerticalStart(), 1e-9);
		assertEquals(100, axes.getVerticalEnd(), 1e-9);
		assertEquals(Color.red, color(image, 10, 10));
		assertEquals(Color.red, color(image, 205, 105));
		assertEquals(Color.white, color(image, 3, 3));

		axes.setZoom(new double[] { 10, 15, 150, 200 });
		canvas.getImage();
		assertEquals(15, axes.getHorizontalEnd(), 1e-9);
		assertEquals(150, axes.getVerticalEnd(), 1e-9);
		canvas.fitView();
		canvas.getImage();
		assertEquals(20, axes.getHorizontalEnd(), 1e-9);
		assertEquals(100, axes.getVerticalEnd(), 1e-9);
		// two wheel notches before the next paint zoom twice
		canvas.zoomX = canvas.zoomY = true;
		for (int i = 0; i < 2; i++)
			canvas.mouseWheelMoved(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 50, 50, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
		canvas.getImage();
		assertEquals(6.4, axes.getHorizontalEnd() - axes.getHorizontalStart(), 1e-9);
	}

	/**
	 * A plot zoomed in by the wheel as far as a user spins it (the delay-time model editor's time plot, every zoomable plot) still paints: its
	 * rulers and grid step their ticks from the first, so a tick step below the spacing of doubles at the view ends the loop
	 */
	@Test
	void wheelZoomedPlotPaintsItsRulersAndGrid()
	{
		PlotCanvas canvas = canvas(752, 549);
		canvas.addPaintable(new Box(0, 2000, 0, 1000, Color.red, 0), 0);
		canvas.addPaintable(new GridPainter(), 1);
		canvas.zoomX = canvas.zoomY = true;
		MapLayerType axes = canvas.getAxes();
		assertTimeoutPreemptively(Duration.ofSeconds(20), () -> {
			for (int i = 0; i < 200; i++)
			{
				canvas.mouseWheelMoved(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, 405, 277, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
				canvas.getImage();
				// as the plot panel's rulers draw the view
				new HorizontalAxisRenderer().render(canvas.getWidth(), 36, axes.toWorldX(0), axes.toWorldX(canvas.getWidth()));
				new VerticalAxisRenderer().render(64, canvas.getHeight(), axes.toWorldY(0), axes.toWorldY(canvas.getHeight()));
			}
		});
		assertTrue(axes.getHorizontalEnd() - axes.getHorizontalStart() < 1e-9);
	}

	/**
	 * A plot zoomed in by the wheel far past its data (the refraction stack's view, the FWI browser's section) draws what lies off screen
	 * on its side: a sample 2^31 pixels below was wrapped above the view, so a gather's fill covered a view of empty trace,
	 * and a section cell both of whose edges lie that far off still fills the view
	 */
	@Test
	void wheelZoomedPlotDrawsFarItemsOnTheirSide()
	{
		EnsemblePaintable gather = new EnsemblePaintable();
		gather.setEnsemble(TestEnsembles.ensemble(5, 250, 4.0f, (i, t) -> t > 500 ? 1.0 : 0.0));
		gather.outlineEnabled = false;
		TomographyGrid section = new TomographyGrid(10.0, 0.0);
		section.values = new float[][] { { 1, 1, 1 }, { 1, 1, 1 }, { 1, 1, 1 } };
		for (PaintListener paintable : new PaintListener[] { gather, section })
		{
			PlotCanvas canvas = canvas(416, 516);
			canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
			canvas.addPaintable(paintable, 0);
			canvas.zoomX = canvas.zoomY = true;
			canvas.getImage();
			// at 100 ms on the third trace, where it is 0; at the middle of the section's middle cell
			int x = canvas.getAxes().toPixelX((paintable == gather) ? 3.0 : 10.0), y = canvas.getAxes().toPixelY((paintable == gather) ? 100.0 : 10.0);
			for (int i = 0; i < 100; i++)
			{
				canvas.mouseWheelMoved(new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, 0, 0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, -1));
				BufferedImage image = canvas.getImage();
				assertEquals((paintable == gather) ? Color.white : Color.getHSBColor(0.33f, 0.8f, 1.0f), color(image, x + 20, y + 20), "notch " + (i + 1));
			}
		}
	}

	/** Lower layers are drawn first, so a higher layer covers them whatever the order they were added in; within a layer, by priority */
	@Test
	void layerOrder()
	{
		PlotCanvas canvas = canvas(116, 116);
		canvas.addPaintable(new Box(0, 10, 0, 10, Color.blue, 0), 2);
		canvas.addPaintable(new Box(0, 10, 0, 10, Color.red, 0), 1);
		canvas.addPaintable(new Box(0, 5, 0, 5, Color.green, 1), 3);
		canvas.addPaintable(new Box(0, 5, 0, 5, Color.yellow, 0), 3);
		BufferedImage image = canvas.getImage();
		assertEquals(Color.blue, color(image, 90, 20));
		assertEquals(Color.green, color(image, 20, 90));
		canvas.clear();
		assertEquals(Color.white, color(canvas.getImage(), 58, 58));
	}
}
