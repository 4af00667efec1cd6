package com.BrasaLin.Ensemble.Worker.Picker;

import static com.BrasaLin.Ensemble.Worker.TestEnsembles.ensemble;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;
import com.BrasaLin.Windows.Java2D.PlotCanvasTest;
import com.BrasaLin.Windows.Java2D.Ensemble.TraceSpacing;
import com.BrasaLin.Windows.Java2D.Paintables.EnsemblePaintable;
import com.PecosCore.Data.DataType;
import com.PecosCore.Ensemble.Ensemble;
import com.PecosCore.Ensemble.EnsembleHeaderDictionary;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;

import java.awt.Color;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

/**
 * The gather display the drawing pickers draw on, with a gather built here, each trace a spike at 40 (i + 1) ms:
 * it draws the picks the pick plot data names, each at its trace and time.
 */
public class DrawingPickersTest
{
	static Ensemble spikes()
	{
		return ensemble(4, 100, 2.0f, (i, t) -> (Math.abs(t - 40 * (i + 1)) < 1e-3) ? 1.0 : 0.0);
	}

	/** A pick column named in the pick plot data is drawn as its symbol at each trace's pick time */
	@Test
	void picksDrawnAtTheirTimes()
	{
		Ensemble gather = spikes();
		int pick = gather.dictionary().addEntry(EnsembleHeaderDictionary.traceGroup, "fb", DataType.Float);
		for (int i = 0; i < 4; i++)
			gather.trace(i).header().putFloat(pick, 40 * (i + 1));
		gather.pickPlotData().add("fb", Color.red, 9, Java2D_PointSymbol.FilledOval);
		EnsemblePaintable traces = new EnsemblePaintable();
		traces.setEnsemble(gather);
		traces.setSpacing(TraceSpacing.UniformSpacing);
		traces.fillEnabled = false;
		traces.outlineEnabled = false;
		PlotCanvas canvas = PlotCanvasTest.canvas(416, 416);
		canvas.getAxes().setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
		canvas.addPaintable(traces, 0);
		BufferedImage image = canvas.getImage();
		MapLayerType t = canvas.getAxes();
		for (int i = 0; i < 4; i++)
		{
			assertEquals(Color.red.getRGB(), image.getRGB(t.toPixelX(i + 1), t.toPixelY(40 * (i + 1))), "trace " + i);
			assertEquals(Color.white.getRGB(), image.getRGB(t.toPixelX(i + 1), t.toPixelY(40 * (i + 1) + 20)), "trace " + i);
		}
	}
}
