package com.BrasaLin.Math;

/**
 * Interpolates values given at scattered points by inverse-distance weighting; with gridEnabled, from a
 * regular grid built once over the points and read bilinearly.
 */
public class GridInterpolator
{
	public boolean gridEnabled = false;

	protected double[] pointX = new double[0], pointY = new double[0], pointValue = new double[0];
	protected float[][] nodes = null;
	protected double gridX0, gridY0, spacing;

	public GridInterpolator()
	{
	}

	public void setPoints(double[] x, double[] y, double[] values)
	{
		pointX = x.clone();
		pointY = y.clone();
		pointValue = values.clone();
		nodes = null;
	}

	/**
	 * Builds a grid of the given spacing over the points. Each node takes the inverse-distance average of
	 * the points within the radius; a node with none takes that of all the points when fillEmpty, or
	 * stays empty.
	 */
	public void buildGrid(double radius, double spacing, boolean fillEmpty)
	{
		if (pointX.length < 1 || spacing <= 0.0)
			return;
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < pointX.length; i++)
		{
			minX = Math.min(minX, pointX[i]);
			maxX = Math.max(maxX, pointX[i]);
			minY = Math.min(minY, pointY[i]);
			maxY = Math.max(maxY, pointY[i]);
		}
		this.spacing = spacing;
		gridX0 = minX;
		gridY0 = minY;
		nodes = new float[(int) Math.ceil((maxX - minX) / spacing) + 1][(int) Math.ceil((maxY - minY) / spacing) + 1];
		for (int i = 0; i < nodes.length; i++)
		{
			for (int j = 0; j < nodes[i].length; j++)
			{
				float value = inverseDistance(gridX0 + i * spacing, gridY0 + j * spacing, radius);
				if (Float.isNaN(value) && fillEmpty)
					value = inverseDistance(gridX0 + i * spacing, gridY0 + j * spacing, Double.MAX_VALUE);
				nodes[i][j] = value;
			}
		}
	}

	/** The value at the location; NaN when there are no points */
	public float valueAt(double x, double y)
	{
		if (!gridEnabled || nodes == null)
			return inverseDistance(x, y, Double.MAX_VALUE);
		double u = Math.max(0.0, Math.min(nodes.length - 1, (x - gridX0) / spacing));
		double v = Math.max(0.0, Math.min(nodes[0].length - 1, (y - gridY0) / spacing));
		int i = (int) u, j = (int) v;
		int i1 = Math.min(i + 1, nodes.length - 1), j1 = Math.min(j + 1, nodes[0].length - 1);
		double fu = u - i, fv = v - j;
		double value = (1 - fu) * (1 - fv) * nodes[i][j] + fu * (1 - fv) * nodes[i1][j] + (1 - fu) * fv * nodes[i][j1] + fu * fv * nodes[i1][j1];
		return Double.isNaN(value) ? inverseDistance(x, y, Double.MAX_VALUE) : (float) value;
	}

	/** The inverse-square-distance average of the points within the radius; NaN when there are none */
	protected float inverseDistance(double x, double y, double radius)
	{
		double sum = 0.0, weightSum = 0.0;
		for (int k = 0; k < pointX.length; k++)
		{
			double d2 = (pointX[k] - x) * (pointX[k] - x) + (pointY[k] - y) * (pointY[k] - y);
			if (d2 > radius * radius)
				continue;
			if (d2 < 1.0e-12)
				return (float) pointValue[k];
			sum += pointValue[k] / d2;
			weightSum += 1.0 / d2;
		}
		return (weightSum > 0.0) ? (float) (sum / weightSum) : Float.NaN;
	}
}
