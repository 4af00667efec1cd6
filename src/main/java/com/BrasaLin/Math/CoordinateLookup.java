package com.BrasaLin.Math;

import java.util.ArrayList;

import com.PecosCore.Shared.ExceptionMonitor;

/**
 * Points in world coordinates, each with a value, found by their index or as the nearest to a location.
 */
public class CoordinateLookup implements Cloneable
{
	protected ArrayList<double[]> points = new ArrayList<double[]>();

	public CoordinateLookup()
	{
	}

	/** Adds a point with its value; its index is the number of points before it */
	public void addPoint(double x, double y, double value)
	{
		points.add(new double[] { x, y, value });
	}

	public double getX(int index)
	{
		return points.get(index)[0];
	}

	public double getY(int index)
	{
		return points.get(index)[1];
	}

	/** The index of the point nearest to the location, or -1 when there are none */
	public int nearestIndex(double x, double y)
	{
		int nearest = -1;
		double nearestDistance = Double.MAX_VALUE;
		for (int i = 0; i < points.size(); i++)
		{
			double dx = points.get(i)[0] - x, dy = points.get(i)[1] - y;
			if (dx * dx + dy * dy < nearestDistance)
			{
				nearestDistance = dx * dx + dy * dy;
				nearest = i;
			}
		}
		return nearest;
	}

	/** The value of the point nearest to the location, rounded; 0 when there are no points */
	public int lookup(double x, double y)
	{
		int index = nearestIndex(x, y);
		return (index < 0) ? 0 : (int) Math.round(points.get(index)[2]);
	}

	/** A copy with its own points */
	@Override
	public CoordinateLookup clone()
	{
		try
		{
			CoordinateLookup copy = (CoordinateLookup) super.clone();
			copy.points = new ArrayList<double[]>();
			for (double[] point : points)
				copy.points.add(point.clone());
			return copy;
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
			return null;
		}
	}
}
