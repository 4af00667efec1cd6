package com.BrasaLin.Math;

/**
 * A least-squares straight line y = slope * x + intercept through the points added, and the projection
 * of points onto it.
 */
public class CoordinateTransformer
{
	public int count = 0;
	public double slope = 0.0, intercept = 0.0;

	/** Set by project: the foot of the point on the line, and its distance along the line from (0, intercept) */
	public double projectedX, projectedY, distance;

	protected double sumX, sumY, sumXX, sumXY;
	protected boolean solved = false;

	public CoordinateTransformer()
	{
	}

	public void reset()
	{
		count = 0;
		sumX = sumY = sumXX = sumXY = 0.0;
		slope = intercept = 0.0;
		solved = false;
	}

	public void addPoint(double x, double y)
	{
		count++;
		sumX += x;
		sumY += y;
		sumXX += x * x;
		sumXY += x * y;
		solved = false;
	}

	/** Fits the line; without two distinct x values there is no solution */
	public void getSolution()
	{
		double denominator = count * sumXX - sumX * sumX;
		solved = count >= 2 && Math.abs(denominator) > 1.0e-12 * Math.max(1.0, count * sumXX);
		if (!solved)
			return;
		slope = (count * sumXY - sumX * sumY) / denominator;
		intercept = (sumY - slope * sumX) / count;
	}

	public boolean hasSolution()
	{
		return solved;
	}

	public double evaluate(double x)
	{
		return slope * x + intercept;
	}

	/** Sets projectedX, projectedY and distance for the point */
	public void project(double x, double y)
	{
		projectedX = (x + slope * (y - intercept)) / (1.0 + slope * slope);
		projectedY = slope * projectedX + intercept;
		distance = projectedX * Math.sqrt(1.0 + slope * slope);
	}
}
