package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;

/**
 * What a paintable draws with: the graphics, the world-to-pixel transform, the plot area, and the pass
 * (mode 0 draws fills and images, mode 1 draws lines, symbols and labels).
 */
public class PaintContext
{
	public Graphics2D graphics;
	public MapLayerType layer;
	public PlotArea plotArea;
	public int mode;
}
