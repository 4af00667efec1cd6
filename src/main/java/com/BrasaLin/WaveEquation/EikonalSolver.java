package com.BrasaLin.WaveEquation;

import com.PecosCore.Shared.ExceptionMonitor;

/**
 * First-arrival solver: the travel times from the source through the grid's model volume (velocity, m/s) come
 * from the eikonal equation by fast sweeping; each step then writes the arrival into the wave field, a Ricker
 * pulse at the arrival time (mode 0) or a step from the arrival on (mode 1).
 */
public class EikonalSolver extends WaveSolver2
{
	public static final String WAVEFIELD = "eikonal_wavefield";

	@Override
	public void initSource(GridGeometry gridGeometry, double x, double y, double z, double timeStepMs)
	{
		super.initSource(gridGeometry, x, y, z, timeStepMs);
		times = null;
	}

	public void simulate(GridGeometry gridGeometry, double durationMs, int mode) throws Exception
	{
		float[][][] velocity = gridGeometry.getVolume();
		if (velocity == null)
			return;
		if (times == null)
			times = travelTimes(velocity, gridGeometry.getSpacing(), sourceX, sourceY, sourceZ);
		time += 0.001 * durationMs;
		float[][][] field = gridGeometry.getField(WAVEFIELD);
		for (int i = 0; i < times.length; i++)
			for (int j = 0; j < times[i].length; j++)
				for (int k = 0; k < times[i][j].length; k++)
				{
					double delay = time - times[i][j][k];
					float damping = (i < dampingX.length ? dampingX[i] : 1f) * (k < dampingY.length ? dampingY[k] : 1f) * (j < dampingZ.length ? dampingZ[j] : 1f);
					if (mode == 0)
						field[i][j][k] = damping * 1000.0f * ricker(0.02 + delay);
					else
						field[i][j][k] = (delay >= 0.0) ? damping : 0.0f;
				}
	}

	/** First-arrival times (s) from a source at the fractional cell position, by first-order fast sweeping */
	public static double[][][] travelTimes(float[][][] velocity, double spacing, double sx, double sy, double sz)
	{
		int nx = velocity.length, ny = velocity[0].length, nz = velocity[0][0].length;
		double[][][] t = new double[nx][ny][nz];
		int ix = (int) Math.round(sx), iy = (int) Math.round(sy), iz = (int) Math.round(sz);
		double slowness0 = 1.0 / velocity[clamp(ix, nx)][clamp(iy, ny)][clamp(iz, nz)];
		for (int i = 0; i < nx; i++)
			for (int j = 0; j < ny; j++)
				for (int k = 0; k < nz; k++)
				{
					double dx = i - sx, dy = j - sy, dz = k - sz;
					double r = Math.sqrt(dx * dx + dy * dy + dz * dz);
					t[i][j][k] = (r <= SOURCE_RADIUS) ? r * spacing * slowness0 : Double.POSITIVE_INFINITY;
				}
		try
		{
			for (int pass = 0; pass < 50; pass++)
			{
				double change = 0.0;
				for (int sweep = 0; sweep < 8; sweep++)
				{
					boolean fx = (sweep & 1) == 0, fy = (sweep & 2) == 0, fz = (sweep & 4) == 0;
					for (int a = 0; a < nx; a++)
						for (int b = 0; b < ny; b++)
							for (int c = 0; c < nz; c++)
							{
								int i = fx ? a : nx - 1 - a, j = fy ? b : ny - 1 - b, k = fz ? c : nz - 1 - c;
								double u = update(t, i, j, k, spacing / velocity[i][j][k]);
								if (u < t[i][j][k])
								{
									change = Math.max(change, (t[i][j][k] == Double.POSITIVE_INFINITY) ? 1.0 : t[i][j][k] - u);
									t[i][j][k] = u;
								}
							}
				}
				if (change < 1e-9)
					break;
			}
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
		return t;
	}

	/** Godunov upwind update of one cell; hf is the cell's slowness times the spacing */
	protected static double update(double[][][] t, int i, int j, int k, double hf)
	{
		double[] n = { neighbour(t, i - 1, j, k, i + 1, j, k), neighbour(t, i, j - 1, k, i, j + 1, k), neighbour(t, i, j, k - 1, i, j, k + 1) };
		java.util.Arrays.sort(n);
		double u = n[0] + hf;
		if (u > n[1])
		{
			u = 0.5 * (n[0] + n[1] + Math.sqrt(Math.max(0.0, 2.0 * hf * hf - (n[0] - n[1]) * (n[0] - n[1]))));
			if (u > n[2])
			{
				double s = n[0] + n[1] + n[2];
				double q = n[0] * n[0] + n[1] * n[1] + n[2] * n[2] - hf * hf;
				u = (s + Math.sqrt(Math.max(0.0, s * s - 3.0 * q))) / 3.0;
			}
		}
		return u;
	}

	protected static double neighbour(double[][][] t, int i1, int j1, int k1, int i2, int j2, int k2)
	{
		return Math.min(at(t, i1, j1, k1), at(t, i2, j2, k2));
	}

	protected static double at(double[][][] t, int i, int j, int k)
	{
		if (i < 0 || j < 0 || k < 0 || i >= t.length || j >= t[0].length || k >= t[0][0].length)
			return Double.POSITIVE_INFINITY;
		return t[i][j][k];
	}

	protected static int clamp(int index, int size)
	{
		return Math.max(0, Math.min(size - 1, index));
	}

	/** Cells within this many cells of the source take the straight-ray time of the source cell's velocity */
	protected static final double SOURCE_RADIUS = 5.0;

	protected double[][][] times;
}
