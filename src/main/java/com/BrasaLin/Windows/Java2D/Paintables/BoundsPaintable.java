package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

/**
 * A marked world rectangle from (x1, y1) to (x2, y2); corners below -9999 mean it is not set.
 * It marks the data, so it does not widen the view.
 */
public class BoundsPaintable implements PaintListener
{
	public double x1 = -99999, y1 = -99999, x2 = -99999, y2 = -99999;
	public boolean visible = true;
	public boolean selected = false;
	public boolean showOutline = true;
	public Color color = Color.black;
	public boolean filled = true;
	/** The opacity of the fill, 0 to 255 */
	public int fillAlpha = 48;

	public BoundsPaintable()
	{
	}

	@Override
	public boolean isHidden(int layer)
	{
		return !visible || x1 < -9999 || y1 < -9999 || x2 < -9999 || y2 < -9999;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		int px1 = t.toPixelX(x1), px2 = t.toPixelX(x2), py1 = t.toPixelY(y1), py2 = t.toPixelY(y2);
		int x = Math.min(px1, px2), y = Math.min(py1, py2), w = Math.abs(px2 - px1), h = Math.abs(py2 - py1);
		if (context.mode == 0 && filled && fillAlpha > 0)
		{
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), Math.min(255, fillAlpha)));
			g.fillRect(x, y, w, h);
		}
		if (context.mode == 1 && showOutline)
		{
			g.setColor(color);
			g.setStroke(new BasicStroke(selected ? 3.0f : 1.0f));
			g.drawRect(x, y, w, h);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
	}

}
