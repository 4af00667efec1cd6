/*
 * Paints up to the smaller of columnCount and the number of names as line plots, one equal-height
 * strip each, with x following the row index and y scaled to that column's own minimum and
 * maximum. The setters only store values, so callers must repaint.
 */
package com.BrasaLin.Windows.Java2D.TablePlot;

import com.PecosCore.Data.Table_Abstract;
import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.HorizontalAxisRenderer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Named columns of a table plotted against the row number, one strip each, top to bottom.
 */
public class TablePlotPanel extends JPanel
{
	private static final long serialVersionUID = 1L;

	protected Table_Abstract table;
	protected final ArrayList<String> names = new ArrayList<String>();
	protected int columnCount = 0;

	public TablePlotPanel()
	{
		setBackground(Color.white);
	}

	public void setTable(Table_Abstract table)
	{
		this.table = table;
	}

	/** How many of the named columns are plotted */
	public void setColumnCount(int count)
	{
		columnCount = Math.max(0, count);
	}

	public void setColumnName(int index, String name)
	{
		// Pads with nulls so names can be set at any index in any order.
		while (names.size() <= index)
			names.add(null);
		names.set(index, name);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		try
		{
			int count = Math.min(columnCount, names.size());
			// At least two rows are needed because x divides by rows - 1.
			if (table == null || count == 0 || table.row_count() < 2)
				return;
			Graphics2D g2 = (Graphics2D) g;
			g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// A 60-pixel left margin holds the min and max text; integer division leaves any
			// remainder unused at the bottom, as with height 305 and 3 columns giving strips of
			// 101 and boxes 93 high.
			int strip = getHeight() / count, left = 60, width = getWidth() - left - 8, rows = table.row_count();
			for (int i = 0; i < count; i++)
			{
				int top = i * strip + 4, height = strip - 8;
				g2.setColor(Color.lightGray);
				g2.drawRect(left, top, width, height);
				int column = table.column_indexOfColumn(names.get(i));
				// A name the table lacks leaves just the empty frame.
				if (column < 0)
					continue;
				Range_Double range = new Range_Double();
				for (int row = 0; row < rows; row++)
					range.expandRange(table.getDouble(row, column));
				// A flat column uses a span of 1, so its line lies along the bottom of the box.
				double span = (range.range() > 0) ? range.range() : 1.0;
				Path2D.Double path = new Path2D.Double();
				for (int row = 0; row < rows; row++)
				{
					// With width 400 and 5 rows, row 2 falls 200 pixels right of the margin.
					double x = left + (double) width * row / (rows - 1);
					double y = top + height - height * (table.getDouble(row, column) - range.rangeMin()) / span;
					if (row == 0)
						path.moveTo(x, y);
					else
						path.lineTo(x, y);
				}
				g2.setColor(Color.blue);
				g2.draw(path);
				g2.setColor(Color.black);
				// The tick step passed to tickText is a hundredth of the span, which is kept at
				// 1e-12 or more.
				double step = Math.max(span, 1e-12);
				g2.drawString(HorizontalAxisRenderer.tickText(range.rangeMax(), step / 100), 2, top + 12);
				g2.drawString(HorizontalAxisRenderer.tickText(range.rangeMin(), step / 100), 2, top + height);
				if (names.get(i) != null)
					g2.drawString(names.get(i), left + 4, top + 12);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}
}
