package com.BrasaLin.Geometry;

import com.PecosCore.Shared.ExceptionMonitor;
import com.PecosCore.Shared.Range_Double;
import com.BrasaLin.Windows.Java2D.MapLayerType;
import com.BrasaLin.Windows.Java2D.PaintContext;
import com.BrasaLin.Windows.Java2D.PaintListener;

import java.awt.Color;
import java.awt.Graphics2D;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The geometry of a volume: the line (inline) and shot (crossline) numbers of its traces with their x and y,
 * gathered trace by trace while a volume is imported, saved with the volume and drawn on its map as the trace
 * positions. A map point finds the line and the shot of the nearest trace.
 */
public class GeometryBuilder implements PaintListener
{
	public Color color = Color.gray;

	protected int count = 0;
	protected int[] lines = new int[0], shots = new int[0];
	protected double[] x = new double[0], y = new double[0];
	protected int minLine, maxLine, minShot, maxShot;

	public GeometryBuilder()
	{
	}

	/** Forgets the traces and makes room for this many */
	public void allocate(long traceCount)
	{
		count = 0;
		resize((int) Math.max(0, traceCount));
	}

	protected void resize(int size)
	{
		lines = Arrays.copyOf(lines, size);
		shots = Arrays.copyOf(shots, size);
		x = Arrays.copyOf(x, size);
		y = Arrays.copyOf(y, size);
	}

	/** Adds a trace at its line and shot numbers and its position */
	public void addTrace(int line, int shot, double traceX, double traceY)
	{
		if (count == lines.length)
			resize(Math.max(16, 2 * count));
		lines[count] = line;
		shots[count] = shot;
		x[count] = traceX;
		y[count] = traceY;
		count++;
	}

	/** Finds the ranges of the line and shot numbers of the traces added */
	public void computeGeometry()
	{
		resize(count);
		minLine = (count == 0) ? 0 : Arrays.stream(lines).min().getAsInt();
		maxLine = (count == 0) ? 0 : Arrays.stream(lines).max().getAsInt();
		minShot = (count == 0) ? 0 : Arrays.stream(shots).min().getAsInt();
		maxShot = (count == 0) ? 0 : Arrays.stream(shots).max().getAsInt();
	}

	public int getMinLine()
	{
		return minLine;
	}

	public int getMaxLine()
	{
		return maxLine;
	}

	public int getMinShot()
	{
		return minShot;
	}

	public int getMaxShot()
	{
		return maxShot;
	}

	/** The index of the trace nearest the point, or -1 when there are none */
	protected int findNearest(double pointX, double pointY)
	{
		int nearest = -1;
		double best = Double.MAX_VALUE;
		for (int i = 0; i < count; i++)
		{
			double d = (x[i] - pointX) * (x[i] - pointX) + (y[i] - pointY) * (y[i] - pointY);
			if (d < best)
			{
				best = d;
				nearest = i;
			}
		}
		return nearest;
	}

	/** The line number of the trace nearest the point, or -1 */
	public int findLineNumber(double pointX, double pointY)
	{
		int i = findNearest(pointX, pointY);
		return (i < 0) ? -1 : lines[i];
	}

	/** The shot number of the trace nearest the point, or -1 */
	public int findShotNumber(double pointX, double pointY)
	{
		int i = findNearest(pointX, pointY);
		return (i < 0) ? -1 : shots[i];
	}

	/** Writes the traces to the file */
	public void save(String path)
	{
		try (DataOutputStream output = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path))))
		{
			output.writeInt(count);
			for (int i = 0; i < count; i++)
			{
				output.writeInt(lines[i]);
				output.writeInt(shots[i]);
				output.writeDouble(x[i]);
				output.writeDouble(y[i]);
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** Reads the traces from the file; a volume without one (pre-stack) has none */
	public void load(String path)
	{
		allocate(0);
		if (path != null && new File(path).isFile())
		{
			try (DataInputStream input = new DataInputStream(new BufferedInputStream(new FileInputStream(path))))
			{
				allocate(input.readInt());
				for (int i = 0; i < lines.length; i++)
					addTrace(input.readInt(), input.readInt(), input.readDouble(), input.readDouble());
			}
			catch (Exception e)
			{
				ExceptionMonitor.add(e);
			}
		}
		computeGeometry();
	}

	@Override
	public boolean isHidden(int layer)
	{
		return count == 0;
	}

	@Override
	public void paint(PaintContext context, int layer)
	{
		if (context.mode != 1)
			return;
		Graphics2D g = context.graphics;
		MapLayerType t = context.layer;
		g.setColor(color);
		for (int i = 0; i < count; i++)
			g.fillRect(t.toPixelX(x[i]) - 1, t.toPixelY(y[i]) - 1, 3, 3);
	}

	@Override
	public void expandBounds(Range_Double rangeX, Range_Double rangeY, int layer)
	{
		for (int i = 0; i < count; i++)
		{
			rangeX.expandRange(x[i]);
			rangeY.expandRange(y[i]);
		}
	}

}
