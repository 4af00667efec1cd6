package com.BrasaLin.Math;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.PrintWriter;

/**
 * A map layer: a regular grid of cells (origin x0, y0, cell size dx, dy) whose values are the means of the
 * values added into them; empty cells are NaN and not drawn. Cells are coloured from blue (low) to red (high),
 * or all in one colour when the grid has one.
 */
public class Grid implements PaintListener
{
	public final double x0, y0, dx, dy;
	public final int nx, ny;
	public Color color;
	protected final double[] sum;
	protected final int[] count;

	public Grid(double x0, double y0, double dx, double dy, int nx, int ny)
	{
		this.x0 = x0;
		this.y0 = y0;
		this.dx = dx;
		this.dy = dy;
		this.nx = Math.max(nx, 1);
		this.ny = Math.max(ny, 1);
		sum = new double[this.nx * this.ny];
		count = new int[this.nx * this.ny];
	}

	/** A grid of cells about size world units (at least the extent / 100) that covers the points */
	public static Grid covering(double[] xs, double[] ys, int n, double size)
	{
		Range_Double rx = new Range_Double(), ry = new Range_Double();
		for (int i = 0; i < n; i++)
		{
			rx.expandRange(xs[i]);
			ry.expandRange(ys[i]);
		}
		if (n < 1)
			return null;
		double cell = Math.max(size, Math.max(Math.max(rx.range(), ry.range()) / 100.0, 1.0e-6));
		double x0 = rx.rangeMin() - cell / 2, y0 = ry.rangeMin() - cell / 2;
		return new Grid(x0, y0, cell, cell, (int) Math.floor((rx.rangeMax() - x0) / cell) + 1, (int) Math.floor((ry.rangeMax() - y0) / cell) + 1);
	}

	/** Adds a value to the cell that holds the point (none outside the grid) */
	public void add(double x, double y, double value)
	{
		int i = (int) Math.floor((x - x0) / dx), j = (int) Math.floor((y - y0) / dy);
		if (i < 0 || j < 0 || i >= nx || j >= ny || Double.isNaN(value))
			return;
		sum[j * nx + i] += value;
		count[j * nx + i]++;
	}

	/** @return the mean of the values of the cell, NaN when it is empty */
	public double get(int i, int j)
	{
		int k = j * nx + i;
		return (count[k] > 0) ? sum[k] / count[k] : Double.NaN;
	}

	/** Writes the grid as text: "nx ny x0 y0 dx dy", then one value a line (NaN for empty) */
	public boolean write(String path)
	{
		try (PrintWriter out = new PrintWriter(path))
		{
			out.println(nx + " " + ny + " " + x0 + " " + y0 + " " + dx + " " + dy);
			for (int j = 0; j < ny; j++)
				for (int i = 0; i < nx; i++)
					out.println(get(i, j));
			return true;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return false;
	}

	/** @return the grid written by write, or null */
	public static Grid read(String path)
	{
		try (BufferedReader in = new BufferedReader(new FileReader(path)))
		{
			String[] h = in.readLine().trim().split("\\s+");
			Grid grid = new Grid(Double.parseDouble(h[2]), Double.parseDouble(h[3]), Double.parseDouble(h[4]), Double.parseDouble(h[5]), Integer.parseInt(h[0]),
					Integer.parseInt(h[1]));
			for (int k = 0; k < grid.sum.length; k++)
			{
				double v = Double.parseDouble(in.readLine().trim());
				if (!Double.isNaN(v))
				{
					grid.sum[k] = v;
					grid.count[k] = 1;
				}
			}
			return grid;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return null;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 0)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		Range_Double values = new Range_Double();
		expandValueRange(values, layer);
		for (int j = 0; j < ny; j++)
		{
			for (int i = 0; i < nx; i++)
			{
				double v = get(i, j);
				if (Double.isNaN(v))
					continue;
				g.setColor((color != null) ? color : PaintListener.valueColor(v, values, 0.8f));
				int px1 = t.toPixelX(x0 + i * dx), px2 = t.toPixelX(x0 + (i + 1) * dx), py1 = t.toPixelY(y0 + j * dy), py2 = t.toPixelY(y0 + (j + 1) * dy);
				g.fillRect(Math.min(px1, px2), Math.min(py1, py2), Math.max(Math.abs(px2 - px1), 1), Math.max(Math.abs(py2 - py1), 1));
			}
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		rangeX.expandRange(x0);
		rangeX.expandRange(x0 + nx * dx);
		rangeY.expandRange(y0);
		rangeY.expandRange(y0 + ny * dy);
	}

	@Override
	public void expandValueRange(Range_Double range, int layer)
	{
		for (int j = 0; j < ny; j++)
			for (int i = 0; i < nx; i++)
				if (!Double.isNaN(get(i, j)))
					range.expandRange(get(i, j));
	}

}
