package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.PecosCore.Windows.Java2D.Java2D_PointSymbol;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * The rows of a table drawn as symbols at their x and y columns (while none is named, the first two columns;
 * a null name names none).
 * A value column labels the points; a filter column (non-zero rows pass) thins them.
 */
public class PointPaintable implements PaintListener
{
	public boolean enabled = true;
	public Java2D_PointSymbol symbol = Java2D_PointSymbol.FilledSquare;
	public int symbolSize = 5;
	public Color color = Color.black;
	public boolean filled = true;
	public Color fillColor = null;
	public boolean outlined = true;
	public boolean showSymbols = true;
	public boolean showLabels = false;
	/** Whether findIndex picks from these points */
	public boolean selectable = true;
	/** Draw only the rows whose filter column is non-zero ... */
	public boolean filterEnabled = false;
	/** ... and the others in light grey */
	public boolean optionEnabled = false;

	protected Table_Abstract table;
	protected String xColumn, yColumn, valueColumn, filterColumn;
	protected boolean named = false;
	protected int[] pixelX = new int[0], pixelY = new int[0];

	public PointPaintable()
	{
	}

	/** Sets the style back to the defaults */
	public void resetStyle()
	{
		enabled = true;
		symbol = Java2D_PointSymbol.FilledSquare;
		symbolSize = 5;
		color = Color.black;
		filled = true;
		fillColor = null;
		outlined = true;
		showSymbols = true;
		showLabels = false;
		selectable = true;
		filterEnabled = false;
		optionEnabled = false;
	}

	public void setTable(Table_Abstract table)
	{
		this.table = table;
		pixelX = new int[0];
		pixelY = new int[0];
	}

	public void setXColumn(String name)
	{
		xColumn = name;
		named = true;
	}

	public void setYColumn(String name)
	{
		yColumn = name;
		named = true;
	}

	/** The column whose values label the points */
	public void setColumn(String name)
	{
		valueColumn = name;
	}

	/** The column that filters the rows when filterEnabled */
	public void setFilter(String name)
	{
		filterColumn = name;
	}

	/** The name of the point set (no legend draws it) */
	public void setLabel(String label)
	{
	}

	/** A longer description of the point set (no legend draws it) */
	public void setDescription(String description)
	{
	}

	/** The row of the point drawn nearest the pixel, or -1 */
	public int findIndex(int x, int y)
	{
		int best = -1;
		long bestDistance = Long.MAX_VALUE;
		if (!selectable)
			return -1;
		for (int i = 0; i < pixelX.length; i++)
		{
			if (pixelX[i] == Integer.MIN_VALUE)
				continue;
			long dx = pixelX[i] - x, dy = pixelY[i] - y;
			if (dx * dx + dy * dy < bestDistance)
			{
				bestDistance = dx * dx + dy * dy;
				best = i;
			}
		}
		return best;
	}

	protected int column(String name, int fallback)
	{
		if (table == null)
			return -1;
		if (name != null)
			return table.column_indexOfColumn(name);
		return (!named && fallback < table.column_count()) ? fallback : -1;
	}

	/** 1 when the row passes, 0 when it fails and is drawn grey, -1 when it is not drawn */
	protected int pass(int row, int filter)
	{
		if (!filterEnabled || filter < 0 || table.getDouble(row, filter) != 0)
			return 1;
		return optionEnabled ? 0 : -1;
	}

	@Override
	public boolean isHidden(int layer)
	{
		return !enabled || table == null;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		try
		{
			if (context.mode != 1)
				return;
			int cx = column(xColumn, 0), cy = column(yColumn, 1), cv = column(valueColumn, -1), cf = column(filterColumn, -1);
			if (cx < 0 || cy < 0)
				return;
			int rows = table.row_count();
			MapLayerType t = context.layer;
			Graphics2D g = context.graphics;
			pixelX = new int[rows];
			pixelY = new int[rows];
			for (int row = 0; row < rows; row++)
			{
				int pass = pass(row, cf);
				if (pass < 0)
				{
					pixelX[row] = Integer.MIN_VALUE;
					continue;
				}
				int x = t.toPixelX(table.getDouble(row, cx)), y = t.toPixelY(table.getDouble(row, cy));
				pixelX[row] = x;
				pixelY[row] = y;
				if (showSymbols)
					drawSymbol(g, symbol, x, y, symbolSize, (pass == 1) ? color : Color.lightGray, filled ? ((pass != 1) ? Color.lightGray : ((fillColor == null) ? color : fillColor)) : null, outlined);
				if (showLabels && cv >= 0)
				{
					g.setColor(color);
					g.drawString(table.getString(row, cv), x + symbolSize, y - symbolSize);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Draws a symbol centred on a pixel: filled shapes in the fill colour (or the colour), outlines and strokes in the colour */
	public static void drawSymbol(Graphics2D g, Java2D_PointSymbol symbol, int x, int y, int size, Color color, Color fill, boolean outlined)
	{
		int h = Math.max(1, size / 2);
		if (symbol == null)
			symbol = Java2D_PointSymbol.FilledSquare;
		switch (symbol)
		{
			case FilledOval:
				g.setColor(fill == null ? color : fill);
				g.fillOval(x - h, y - h, 2 * h + 1, 2 * h + 1);
				if (outlined && fill != null && !fill.equals(color))
				{
					g.setColor(color);
					g.drawOval(x - h, y - h, 2 * h, 2 * h);
				}
				break;
			case FilledSquare:
				g.setColor(fill == null ? color : fill);
				g.fillRect(x - h, y - h, 2 * h + 1, 2 * h + 1);
				if (outlined && fill != null && !fill.equals(color))
				{
					g.setColor(color);
					g.drawRect(x - h, y - h, 2 * h, 2 * h);
				}
				break;
			case HollowSquare:
				if (fill != null && !fill.equals(color))
				{
					g.setColor(fill);
					g.fillRect(x - h, y - h, 2 * h, 2 * h);
				}
				g.setColor(color);
				g.drawRect(x - h, y - h, 2 * h, 2 * h);
				break;
			case Plus:
				g.setColor(color);
				g.drawLine(x - h, y, x + h, y);
				g.drawLine(x, y - h, x, y + h);
				break;
			case X:
				g.setColor(color);
				g.drawLine(x - h, y - h, x + h, y + h);
				g.drawLine(x - h, y + h, x + h, y - h);
				break;
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		try
		{
			int cx = column(xColumn, 0), cy = column(yColumn, 1), cf = column(filterColumn, -1);
			if (cx < 0 || cy < 0)
				return;
			for (int row = 0; row < table.row_count(); row++)
			{
				if (pass(row, cf) < 0)
					continue;
				rangeX.expandRange(table.getDouble(row, cx));
				rangeY.expandRange(table.getDouble(row, cy));
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

}
