package com.BrasaLin.Refraction;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.GenericObjectListener;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Math.CoordinateTransformer;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * A refraction model picked on gathers (RefractionPanel4): locations on the map, each with the first breaks
 * picked on its offset-time plot (offset, time ms) and the line fitted through them, values = {velocity
 * (1000/slope), intercept time (ms)}. It paints the locations on the map (Map; Velocity and Time colour them by
 * that value) and the selection's picks with their line on the offset-time plot (Branch; with showBranches a tick
 * every spacing along the line). The locations are kept in a file of the project folder.
 */
public class RefractionModel implements PaintListener
{
	public enum ModelViewType
	{
		Map, Branch, Velocity, Time
	}

	public static class Location
	{
		public double x, y;
		public int plotX = Integer.MIN_VALUE, plotY = Integer.MIN_VALUE;
		public double[] pointX = new double[0], pointY = new double[0];
		public double[] values;
	}

	/** Loads the model kept in the project folder */
	public void open(String folder)
	{
		reload(folder);
	}

	/** Reads the model kept in the project folder again; lines "x y n offset time ..." */
	public void reload(String folder)
	{
		try
		{
			fileName = folder + MODEL_FILE;
			locations.clear();
			selection = null;
			if (!new File(fileName).exists())
				return;
			try (BufferedReader reader = new BufferedReader(new FileReader(fileName)))
			{
				for (String line = reader.readLine(); line != null; line = reader.readLine())
				{
					String[] parts = line.trim().split("\\s+");
					if (parts.length < 3)
						continue;
					Location location = new Location();
					location.x = Double.parseDouble(parts[0]);
					location.y = Double.parseDouble(parts[1]);
					int n = Integer.parseInt(parts[2]);
					location.pointX = new double[n];
					location.pointY = new double[n];
					for (int i = 0; i < n; i++)
					{
						location.pointX[i] = Double.parseDouble(parts[3 + 2 * i]);
						location.pointY[i] = Double.parseDouble(parts[4 + 2 * i]);
					}
					fit(location);
					locations.add(location);
				}
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	protected void save()
	{
		if (fileName == null)
			return;
		try (PrintWriter writer = new PrintWriter(new FileWriter(fileName)))
		{
			for (Location location : locations)
			{
				StringBuilder line = new StringBuilder(location.x + " " + location.y + " " + location.pointX.length);
				for (int i = 0; i < location.pointX.length; i++)
					line.append(' ').append(location.pointX[i]).append(' ').append(location.pointY[i]);
				writer.println(line);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** The name of the first layer (the title of the velocity view) */
	public void setStartName(String name)
	{
		startName = name;
	}

	/** The name of the last layer (the title of the time view) */
	public void setEndName(String name)
	{
		endName = name;
	}

	/** The number of locations with a fitted line (fitted) or of all locations */
	public int pickCount(boolean fitted)
	{
		int count = 0;
		for (Location location : locations)
			if (!fitted || location.values != null)
				count++;
		return count;
	}

	/** Removes every location */
	public void clear()
	{
		locations.clear();
		selection = null;
		save();
		notifier.broadcast(this, null);
	}

	/** Selects the location painted within a few pixels of the map point, or a new location at the world point */
	public void select(int plotX, int plotY, double worldX, double worldY)
	{
		selection = locationAt(plotX, plotY);
		if (selection != null)
			return;
		selection = new Location();
		selection.x = worldX;
		selection.y = worldY;
		locations.add(selection);
	}

	/** Removes the location painted within a few pixels of the map point */
	public void removeAt(int plotX, int plotY)
	{
		Location location = locationAt(plotX, plotY);
		if (location == null)
			return;
		locations.remove(location);
		if (location == selection)
			selection = null;
		save();
		notifier.broadcast(this, null);
	}

	protected Location locationAt(int plotX, int plotY)
	{
		Location nearest = null;
		int best = PICK_RADIUS * PICK_RADIUS + 1;
		for (Location location : locations)
		{
			int d = (location.plotX - plotX) * (location.plotX - plotX) + (location.plotY - plotY) * (location.plotY - plotY);
			if (location.plotX != Integer.MIN_VALUE && d < best)
			{
				best = d;
				nearest = location;
			}
		}
		return nearest;
	}

	/** The selection's picks (offset, time ms); they are also kept for the next selection */
	public void setPoints(int count, double[] x, double[] y)
	{
		pointX = java.util.Arrays.copyOf(x, count);
		pointY = java.util.Arrays.copyOf(y, count);
		hasPoints = count > 0;
		if (selection == null)
			return;
		selection.pointX = pointX.clone();
		selection.pointY = pointY.clone();
	}

	/** Fits the selection's line, keeps the model and tells the listeners */
	public void update()
	{
		if (selection != null)
			fit(selection);
		save();
		notifier.broadcast(this, selection);
	}

	/** values = {velocity, intercept} of the least-squares line time = intercept + 1000 * offset / velocity */
	protected void fit(Location location)
	{
		location.values = null;
		CoordinateTransformer line = new CoordinateTransformer();
		for (int i = 0; i < location.pointX.length; i++)
			line.addPoint(location.pointX[i], location.pointY[i]);
		line.getSolution();
		if (line.hasSolution() && line.slope > 0.0)
			location.values = new double[] { 1000.0 / line.slope, line.intercept };
	}

	/** The time (ms) at the offset of the fitted location nearest the point; NaN when there is none */
	public double timeAt(double x, double y, double offset)
	{
		Location nearest = null;
		double best = Double.MAX_VALUE;
		for (Location location : locations)
		{
			double d = (location.x - x) * (location.x - x) + (location.y - y) * (location.y - y);
			if (location.values != null && d < best)
			{
				best = d;
				nearest = location;
			}
		}
		return (nearest == null) ? Double.NaN : nearest.values[1] + 1000.0 * Math.abs(offset) / nearest.values[0];
	}

	public GenericObjectListener getNotifier()
	{
		return notifier;
	}

	@Override
	public int getPriority(int layer)
	{
		return layer;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 0)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		if (layer == ModelViewType.Branch.ordinal())
		{
			if (selection == null)
				return;
			g.setColor(Color.red);
			for (int i = 0; i < selection.pointX.length; i++)
			{
				int px = t.toPixelX(selection.pointX[i]), py = t.toPixelY(selection.pointY[i]);
				g.drawLine(px - 4, py, px + 4, py);
				g.drawLine(px, py - 4, px, py + 4);
			}
			if (selection.values == null)
				return;
			double end = 0.0;
			for (double x : selection.pointX)
				end = Math.max(end, Math.abs(x));
			g.setColor(Color.blue);
			g.drawLine(t.toPixelX(0.0), t.toPixelY(selection.values[1]), t.toPixelX(end), t.toPixelY(selection.values[1] + 1000.0 * end / selection.values[0]));
			for (double x = 0.0; showBranches && spacing > 0.0 && x <= end; x += spacing)
			{
				int px = t.toPixelX(x), py = t.toPixelY(selection.values[1] + 1000.0 * x / selection.values[0]);
				g.drawLine(px, py - 3, px, py + 3);
			}
			return;
		}
		Range_Double range = new Range_Double();
		expandValueRange(range, layer);
		for (Location location : locations)
		{
			int px = t.toPixelX(location.x), py = t.toPixelY(location.y);
			Color color = (location == selection) ? Color.red : Color.black;
			if (layer == ModelViewType.Map.ordinal())
			{
				location.plotX = px;
				location.plotY = py;
			}
			else
			{
				if (location.values == null)
					continue;
				color = PaintListener.valueColor(location.values[layer == ModelViewType.Velocity.ordinal() ? 0 : 1], range, 0.8f);
			}
			g.setColor(color);
			g.fillOval(px - 4, py - 4, 9, 9);
		}
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		if (layer == ModelViewType.Branch.ordinal())
		{
			for (int i = 0; selection != null && i < selection.pointX.length; i++)
			{
				rangeX.expandRange(selection.pointX[i]);
				rangeY.expandRange(selection.pointY[i]);
			}
			if (selection != null && selection.values != null)
			{
				rangeX.expandRange(0.0);
				rangeY.expandRange(selection.values[1]);
				for (double x : selection.pointX)
					rangeY.expandRange(selection.values[1] + 1000.0 * Math.abs(x) / selection.values[0]);
			}
			return;
		}
		for (Location location : locations)
		{
			if (location.values == null && layer != ModelViewType.Map.ordinal())
				continue;
			rangeX.expandRange(location.x);
			rangeY.expandRange(location.y);
		}
	}

	@Override
	public void expandValueRange(Range_Double range, int layer)
	{
		if (layer != ModelViewType.Velocity.ordinal() && layer != ModelViewType.Time.ordinal())
			return;
		for (Location location : locations)
			if (location.values != null)
				range.expandRange(location.values[layer == ModelViewType.Velocity.ordinal() ? 0 : 1]);
	}

	public final ArrayList<Location> locations = new ArrayList<Location>();
	public Location selection;
	public boolean hasPoints;
	public double[] pointX = new double[0], pointY = new double[0];
	public double spacing = 40.0;
	public boolean showBranches;
	public String startName, endName;

	protected static final String MODEL_FILE = "refraction_model.txt";
	protected static final int PICK_RADIUS = 6;
	protected final GenericObjectListener notifier = new GenericObjectListener();
	protected String fileName;
}
