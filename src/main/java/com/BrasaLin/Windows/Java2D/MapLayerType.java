package com.BrasaLin.Windows.Java2D;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The world-to-pixel transform of a canvas: the world rectangle shown, the plot area it fills and
 * how the axes run. A world point (x, y) is drawn at pixel (getScaleX()*x + getOffsetX(), getScaleY()*y + getOffsetY()).
 */
public class MapLayerType
{
	/** How a canvas lays its world coordinates out */
	public enum CanvasLayerOrder
	{
		/** A map: one scale for both axes, y grows upward */
		Basemap,
		/** A graph: a scale for each axis, y grows upward */
		Normal,
		/** A section: a scale for each axis, y grows downward (time, depth) */
		Inverted
	}

	protected CanvasLayerOrder order = CanvasLayerOrder.Normal;
	protected boolean automaticX = true, automaticY = true;
	protected double fixedMinX, fixedMaxX, fixedMinY, fixedMaxY;
	/** The zoomed world rectangle {minX, maxX, minY, maxY}, or null to show the whole range */
	protected double[] zoom;
	protected double minX = 0, maxX = 1, minY = 0, maxY = 1;
	protected double scaleX = 1, offsetX = 0, scaleY = -1, offsetY = 1;
	protected Rectangle area = new Rectangle(0, 0, 1, 1);

	public MapLayerType()
	{
	}

	public void setLayerOrder(CanvasLayerOrder order)
	{
		if (order != null)
			this.order = order;
	}

	public CanvasLayerOrder getLayerOrder()
	{
		return order;
	}

	/** Fixes the horizontal range, or leaves it to the data when automatic */
	public void setXRange(boolean automatic, double min, double max)
	{
		automaticX = automatic || !(max > min);
		fixedMinX = min;
		fixedMaxX = max;
		zoom = null;
	}

	/** Fixes the vertical range, or leaves it to the data when automatic */
	public void setYRange(boolean automatic, double min, double max)
	{
		automaticY = automatic || !(max > min);
		fixedMinY = min;
		fixedMaxY = max;
		zoom = null;
	}

	/** Sets the shown world rectangle from the data bounds, the fixed ranges and the zoom, to fill the area */
	public void setView(double dataMinX, double dataMaxX, double dataMinY, double dataMaxY, Rectangle plotArea)
	{
		double x0 = automaticX ? dataMinX : fixedMinX, x1 = automaticX ? dataMaxX : fixedMaxX;
		double y0 = automaticY ? dataMinY : fixedMinY, y1 = automaticY ? dataMaxY : fixedMaxY;
		if (zoom != null)
		{
			x0 = zoom[0];
			x1 = zoom[1];
			y0 = zoom[2];
			y1 = zoom[3];
		}
		if (!(x1 > x0))
		{
			double c = Double.isFinite(x0) ? x0 : 0;
			x0 = c - 0.5;
			x1 = c + 0.5;
		}
		if (!(y1 > y0))
		{
			double c = Double.isFinite(y0) ? y0 : 0;
			y0 = c - 0.5;
			y1 = c + 0.5;
		}
		area = new Rectangle(plotArea.x, plotArea.y, Math.max(1, plotArea.width), Math.max(1, plotArea.height));
		double sx = area.width / (x1 - x0), sy = area.height / (y1 - y0);
		if (order == CanvasLayerOrder.Basemap)
		{
			// one scale for both axes, the data centred
			double s = Math.min(sx, sy), cx = 0.5 * (x0 + x1), cy = 0.5 * (y0 + y1);
			x0 = cx - 0.5 * area.width / s;
			x1 = cx + 0.5 * area.width / s;
			y0 = cy - 0.5 * area.height / s;
			y1 = cy + 0.5 * area.height / s;
			sx = sy = s;
		}
		minX = x0;
		maxX = x1;
		minY = y0;
		maxY = y1;
		scaleX = sx;
		offsetX = area.x - sx * x0;
		if (order == CanvasLayerOrder.Inverted)
		{
			scaleY = sy;
			offsetY = area.y - sy * y0;
		}
		else
		{
			scaleY = -sy;
			offsetY = area.y + area.height + sy * y0;
		}
	}

	public void clearZoom()
	{
		zoom = null;
	}

	public double[] getZoom()
	{
		return (zoom == null) ? null : zoom.clone();
	}

	public void setZoom(double[] zoom)
	{
		this.zoom = (zoom == null) ? null : zoom.clone();
	}

	public double getScaleX()
	{
		return scaleX;
	}

	public double getOffsetX()
	{
		return offsetX;
	}

	public double getScaleY()
	{
		return scaleY;
	}

	public double getOffsetY()
	{
		return offsetY;
	}

	public int toPixelX(double x)
	{
		return (int) Math.max(Integer.MIN_VALUE / 4, Math.min(Integer.MAX_VALUE / 4, Math.round(scaleX * x + offsetX)));
	}

	public int toPixelY(double y)
	{
		return (int) Math.max(Integer.MIN_VALUE / 4, Math.min(Integer.MAX_VALUE / 4, Math.round(scaleY * y + offsetY)));
	}

	public double toWorldX(double pixelX)
	{
		return (pixelX - offsetX) / scaleX;
	}

	public double toWorldY(double pixelY)
	{
		return (pixelY - offsetY) / scaleY;
	}

	/** The shown world range, as last set by setView */
	public double getHorizontalStart()
	{
		return minX;
	}

	public double getHorizontalEnd()
	{
		return maxX;
	}

	public double getVerticalStart()
	{
		return (order == CanvasLayerOrder.Inverted) ? minY : maxY;
	}

	public double getVerticalEnd()
	{
		return (order == CanvasLayerOrder.Inverted) ? maxY : minY;
	}

	/** Draws the outline of the world rectangle with corners (x1, y1) and (x2, y2) */
	public void drawRectangle(Graphics2D g, double x1, double y1, double x2, double y2)
	{
		int px1 = toPixelX(x1), px2 = toPixelX(x2), py1 = toPixelY(y1), py2 = toPixelY(y2);
		g.drawRect(Math.min(px1, px2), Math.min(py1, py2), Math.abs(px2 - px1), Math.abs(py2 - py1));
	}
}
