package com.BrasaLin.Windows.Java2D.Paintables;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The project polygon: a closed outline (xValues, yValues) that filters points by contains(x, y),
 * kept in a text file of one "x y" vertex a line, and drawn on maps.
 */
public class FlowCounter implements PaintListener
{
	public double[] xValues = new double[0];
	public double[] yValues = new double[0];
	public Color color = new Color(255, 0, 0, 96);

	public FlowCounter()
	{
	}

	/** True when the polygon has at least three vertices */
	public boolean isValid()
	{
		return xValues != null && yValues != null && Math.min(xValues.length, yValues.length) >= 3;
	}

	/** True when the polygon is valid and the point lies inside it */
	public boolean contains(double x, double y)
	{
		if (!isValid())
			return false;
		boolean inside = false;
		int n = Math.min(xValues.length, yValues.length);
		for (int i = 0, j = n - 1; i < n; j = i++)
		{
			if ((yValues[i] > y) != (yValues[j] > y) && x < (xValues[j] - xValues[i]) * (y - yValues[i]) / (yValues[j] - yValues[i]) + xValues[i])
				inside = !inside;
		}
		return inside;
	}

	/** Sets the vertices from a text of numbers x y x y ... (separated by spaces, commas or semicolons) */
	public void parse(String text)
	{
		ArrayList<Double> values = new ArrayList<Double>();
		if (text != null)
		{
			for (String token : text.trim().split("[\\s,;]+"))
			{
				try
				{
					if (!token.isEmpty())
						values.add(Double.parseDouble(token));
				}
				catch (NumberFormatException e)
				{
					// a word in the text is no vertex
				}
			}
		}
		int n = values.size() / 2;
		xValues = new double[n];
		yValues = new double[n];
		for (int i = 0; i < n; i++)
		{
			xValues[i] = values.get(2 * i);
			yValues[i] = values.get(2 * i + 1);
		}
	}

	/** Removes every vertex */
	public void clear()
	{
		xValues = new double[0];
		yValues = new double[0];
	}

	/** Reads the vertices from a file; a missing file gives an empty polygon */
	public void read(String path)
	{
		StringBuilder text = new StringBuilder();
		try
		{
			if (path != null && new java.io.File(path).isFile())
			{
				try (BufferedReader reader = new BufferedReader(new FileReader(path)))
				{
					String line;
					while ((line = reader.readLine()) != null)
						text.append(line).append('\n');
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		parse(text.toString());
	}

	public void write(String path)
	{
		try (PrintWriter writer = new PrintWriter(path))
		{
			for (int i = 0; i < Math.min(xValues.length, yValues.length); i++)
				writer.println(xValues[i] + " " + yValues[i]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	@Override
	public boolean isHidden(int layer)
	{
		return !isValid();
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		Graphics2D g = context.graphics;
		Polygon polygon = new Polygon();
		for (int i = 0; i < Math.min(xValues.length, yValues.length); i++)
			polygon.addPoint(context.layer.toPixelX(xValues[i]), context.layer.toPixelY(yValues[i]));
		if (context.mode == 0)
		{
			g.setColor(color);
			g.fill(polygon);
		}
		else
		{
			g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue()));
			g.setStroke(new BasicStroke(2.0f));
			g.draw(polygon);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		for (int i = 0; i < Math.min(xValues.length, yValues.length); i++)
		{
			rangeX.expandRange(xValues[i]);
			rangeY.expandRange(yValues[i]);
		}
	}

}
