package com.BrasaLin.Math;

/**
 * A least-squares plane z = a * x + b * y + c through the points added.
 */
public class PlaneFit
{
	public double a = 0.0, b = 0.0, c = 0.0;

	protected double[][] normal = new double[3][4];

	public PlaneFit()
	{
	}

	public void addPoint(double x, double y, double z)
	{
		double[] row = { x, y, 1.0 };
		for (int i = 0; i < 3; i++)
		{
			for (int j = 0; j < 3; j++)
				normal[i][j] += row[i] * row[j];
			normal[i][3] += row[i] * z;
		}
	}

	/** Solves for a, b and c; false (and the coefficients unchanged) when the points don't fix a plane */
	public boolean solve()
	{
		double[][] m = new double[3][];
		for (int i = 0; i < 3; i++)
			m[i] = normal[i].clone();
		for (int col = 0; col < 3; col++)
		{
			int pivot = col;
			for (int row = col + 1; row < 3; row++)
			{
				if (Math.abs(m[row][col]) > Math.abs(m[pivot][col]))
					pivot = row;
			}
			if (Math.abs(m[pivot][col]) < 1.0e-12)
				return false;
			double[] swap = m[col];
			m[col] = m[pivot];
			m[pivot] = swap;
			for (int row = 0; row < 3; row++)
			{
				if (row == col)
					continue;
				double factor = m[row][col] / m[col][col];
				for (int k = col; k < 4; k++)
					m[row][k] -= factor * m[col][k];
			}
		}
		a = m[0][3] / m[0][0];
		b = m[1][3] / m[1][1];
		c = m[2][3] / m[2][2];
		return true;
	}
}
