package com.BrasaLin.Refraction.Uphole;

import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Math.Grid;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;

/**
 * The project's uphole stations (x, y, velocity) drawn as points, the selected one in red, and the velocity
 * grid made from them (sectionLayer, null until buildGrid). Files are text: one station a line of numbers
 * separated by blanks, commas or tabs; lines that do not start with a number are passed over.
 * loadData reads x y (the velocities are then estimated), importData reads x y velocity, exportData writes x y velocity.
 */
public class UpholeModel implements PaintListener
{
	public final ArrayList<UpholeStation> stations = new ArrayList<UpholeStation>();
	/** The velocity grid: cell values (NaN where no station lies within the radius) */
	public Grid sectionLayer;
	public int selected = -1;

	/** Drops the grid and the selection */
	public void clear()
	{
		sectionLayer = null;
		selected = -1;
	}

	/**
	 * Grids the station velocities on cells x cells over the stations' extent: each cell is the
	 * inverse-distance^4 weighted mean of the stations within radius cells of it.
	 */
	public void buildGrid(int cells, double radius)
	{
		if (stations.isEmpty())
			return;
		Range_Double rx = new Range_Double(), ry = new Range_Double();
		for (UpholeStation s : stations)
		{
			rx.expandRange(s.x);
			ry.expandRange(s.y);
		}
		double cellSize = Math.max(Math.max(rx.range(), ry.range()) / (cells - 1), 1e-6);
		Grid grid = new Grid(rx.rangeMin() - 0.5 * cellSize, ry.rangeMin() - 0.5 * cellSize, cellSize, cellSize, cells, cells);
		double reach = radius * cellSize;
		for (int i = 0; i < cells; i++)
		{
			for (int j = 0; j < cells; j++)
			{
				double x = rx.rangeMin() + i * cellSize, y = ry.rangeMin() + j * cellSize, sum = 0.0, weights = 0.0;
				for (UpholeStation s : stations)
				{
					double d2 = (s.x - x) * (s.x - x) + (s.y - y) * (s.y - y);
					if (d2 > reach * reach * (1 + 1e-6))
						continue;
					double w = 1.0 / (1e-6 + d2 * d2);
					sum += w * s.velocity;
					weights += w;
				}
				grid.add(x, y, (weights > 0.0) ? sum / weights : Double.NaN);
			}
		}
		sectionLayer = grid;
	}

	/** The grid velocity at a point (NaN outside the grid or where it is empty) */
	public double velocityAt(double x, double y)
	{
		if (sectionLayer == null)
			return Double.NaN;
		int i = (int) Math.floor((x - sectionLayer.x0) / sectionLayer.dx), j = (int) Math.floor((y - sectionLayer.y0) / sectionLayer.dy);
		if (i < 0 || j < 0 || i >= sectionLayer.nx || j >= sectionLayer.ny)
			return Double.NaN;
		return sectionLayer.get(i, j);
	}

	/** Moves the selected station */
	public void applyDrag(double dx, double dy)
	{
		if (selected < 0 || selected >= stations.size())
			return;
		stations.get(selected).x += dx;
		stations.get(selected).y += dy;
	}

	/** Selects the station nearest the point */
	public void selectAt(double x, double y)
	{
		double best = Double.MAX_VALUE;
		for (int i = 0; i < stations.size(); i++)
		{
			double d = Math.hypot(stations.get(i).x - x, stations.get(i).y - y);
			if (d < best)
			{
				best = d;
				selected = i;
			}
		}
	}

	public void loadData(String path) throws Exception
	{
		read(path, false);
	}

	public void importData(String path) throws Exception
	{
		read(path, true);
	}

	public void exportData(String path) throws Exception
	{
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(path)))
		{
			for (UpholeStation s : stations)
			{
				writer.write(s.x + " " + s.y + " " + s.velocity);
				writer.newLine();
			}
		}
	}

	protected void read(String path, boolean withVelocity) throws Exception
	{
		ArrayList<UpholeStation> read = new ArrayList<UpholeStation>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path)))
		{
			String line;
			while ((line = reader.readLine()) != null)
			{
				String[] fields = line.trim().split("[\\s,;]+");
				try
				{
					double x = Double.parseDouble(fields[0]), y = Double.parseDouble(fields[1]);
					read.add(new UpholeStation(x, y, withVelocity ? Double.parseDouble(fields[2]) : 0.0));
				}
				catch (Exception e)
				{
					continue;
				}
			}
		}
		stations.clear();
		stations.addAll(read);
		clear();
	}

	@Override
	public boolean isHidden(int layer)
	{
		return stations.isEmpty();
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		for (int i = 0; i < stations.size(); i++)
		{
			g.setColor((i == selected) ? Color.red : Color.black);
			int x = context.layer.toPixelX(stations.get(i).x), y = context.layer.toPixelY(stations.get(i).y);
			g.drawOval(x - 3, y - 3, 6, 6);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		for (UpholeStation s : stations)
		{
			rangeX.expandRange(s.x);
			rangeY.expandRange(s.y);
		}
	}
}
