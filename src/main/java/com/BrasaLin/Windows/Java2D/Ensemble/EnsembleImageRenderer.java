package com.BrasaLin.Windows.Java2D.Ensemble;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PlotCanvas;

import java.awt.image.BufferedImage;

/**
 * Draws gathers into images of a fixed size, off the screen: the canvas (time down, no margin) holds the
 * paintables, the transform its axis ranges; render fits the transform to them.
 */
public class EnsembleImageRenderer
{
	public final PlotCanvas canvas;
	public final MapLayerType transform;

	public EnsembleImageRenderer(int width, int height)
	{
		canvas = new PlotCanvas()
		{
			private static final long serialVersionUID = 1L;
			{
				margin = 0;
			}
		};
		canvas.setSize(Math.max(1, width), Math.max(1, height));
		transform = canvas.getAxes();
		transform.setLayerOrder(MapLayerType.CanvasLayerOrder.Inverted);
	}

	/** Draws the paintables once, which sets the transform to the data and the image size */
	public BufferedImage render()
	{
		try
		{
			return canvas.getImage();
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}
}
