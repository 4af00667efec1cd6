package com.BrasaLin.Windows.Java2D.Ensemble;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.BrasaLin.Ensemble.Worker.TestEnsembles;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.PecosCore.Ensemble.Ensemble;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/** The trace display style of a PaintableSettingsWidget drawn by an EnsembleDisplay */
public class TraceDisplayStyleTest
{
	/** Three traces of 4 ms samples to 396 ms; trace i is 1 from 100 (i + 1) to 100 (i + 1) + 40 ms, 0 elsewhere */
	static Ensemble gather()
	{
		return TestEnsembles.ensemble(3, 100, 4.0f, (i, time) -> (time >= 100 * (i + 1) && time <= 100 * (i + 1) + 40) ? 1.0 : 0.0);
	}

	/** The display's first panel drawn into an image */
	static BufferedImage draw(EnsembleDisplay display)
	{
		PlotCanvas canvas = display.panel(0).plot.getCanvas();
		canvas.setSize(416, 416);
		return canvas.getImage();
	}

	static Color at(BufferedImage image, PlotCanvas canvas, double x, double time)
	{
		MapLayerType t = canvas.getAxes();
		return new Color(image.getRGB(t.toPixelX(x), t.toPixelY(time)), true);
	}

	/** The wiggle of each trace is filled in the fill colour where its samples are, time down; turning the traces off hides them */
	@Test
	void fillWhereTheSamplesAre()
	{
		EnsembleDisplay display = new EnsembleDisplay(1);
		PaintableSettingsWidget widget = new PaintableSettingsWidget(null);
		widget.setColors(Color.blue, Color.red);
		widget.setOutlineAndFill(false, true);
		display.setSettingsWidget(widget);
		display.setSpacing(TraceSpacing.UniformSpacing);
		display.setEnsemble(0, gather());
		BufferedImage image = draw(display);
		PlotCanvas canvas = display.panel(0).plot.getCanvas();
		assertEquals(MapLayerType.CanvasLayerOrder.Inverted, canvas.getAxes().getLayerOrder());
		assertTrue(canvas.getAxes().toPixelY(300) > canvas.getAxes().toPixelY(100));
		for (int i = 0; i < 3; i++)
		{
			double x = i + 1, pulse = 100 * (i + 1) + 20;
			assertEquals(Color.blue, at(image, canvas, x + 0.5, pulse), "trace " + i);
			assertEquals(Color.white, at(image, canvas, x + 0.5, pulse + 60), "trace " + i);
			assertEquals(Color.white, at(image, canvas, x - 0.3, pulse), "trace " + i);
		}

		widget.setEnabledChecked(false);
		display.applySettings();
		assertEquals(0, count(draw(display), Color.blue));
	}

	static int count(BufferedImage image, Color color)
	{
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
				if (image.getRGB(x, y) == color.getRGB())
					n++;
		return n;
	}

	/** The outline alone is drawn in the outline colour, and the fill colour is gone */
	@Test
	void outlineOnly()
	{
		EnsembleDisplay display = new EnsembleDisplay(1);
		PaintableSettingsWidget widget = new PaintableSettingsWidget(null);
		widget.setColors(Color.blue, Color.red);
		widget.setOutlineAndFill(true, false);
		display.setSettingsWidget(widget);
		display.setSpacing(TraceSpacing.UniformSpacing);
		display.setEnsemble(0, gather());
		BufferedImage image = draw(display);
		PlotCanvas canvas = display.panel(0).plot.getCanvas();
		boolean red = false, blue = false;
		for (int x = 0; x < image.getWidth(); x++)
			for (int y = 0; y < image.getHeight(); y++)
			{
				Color c = new Color(image.getRGB(x, y), true);
				red |= c.getRed() > 200 && c.getGreen() < 60 && c.getBlue() < 60;
				blue |= c.equals(Color.blue);
			}
		assertTrue(red);
		assertFalse(blue);
		assertEquals(Color.white, at(image, canvas, 1.5, 120));
		// the outline stands at the trace where it is zero, and out at x + 1.2 spacings in the pulse
		int row = canvas.getAxes().toPixelY(60);
		assertTrue(new Color(image.getRGB(canvas.getAxes().toPixelX(1), row)).getRed() > 200);
		int row2 = canvas.getAxes().toPixelY(120);
		assertTrue(new Color(image.getRGB(canvas.getAxes().toPixelX(2.2), row2)).getRed() > 200);
	}
}
