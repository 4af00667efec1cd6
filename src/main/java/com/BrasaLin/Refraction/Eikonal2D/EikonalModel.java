package com.BrasaLin.Refraction.Eikonal2D;

import com.BrasaLin.WaveEquation.EikonalSolver;
import com.PecosCore.Shared.ExceptionMonitor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * A velocity model of a model folder (file VELOCITY_FILE: lines "elevation velocity", metres and m/s, velocity
 * interpolated in elevation) and the first-arrival times of one shot through it: the eikonal equation solved by
 * fast sweeping (EikonalSolver.travelTimes) on a grid of horizontal distance from the shot and elevation.
 */
public class EikonalModel
{
	public EikonalModel(String folder)
	{
		try (BufferedReader reader = new BufferedReader(new FileReader(new File(folder, VELOCITY_FILE))))
		{
			ArrayList<double[]> rows = new ArrayList<double[]>();
			for (String line = reader.readLine(); line != null; line = reader.readLine())
			{
				String[] fields = line.trim().split("[\\s,]+");
				if (fields.length >= 2)
					rows.add(new double[] { Double.parseDouble(fields[0]), Double.parseDouble(fields[1]) });
			}
			rows.sort((a, b) -> Double.compare(a[0], b[0]));
			model = rows.toArray(new double[0][]);
		}
		catch (Exception e)
		{
			ExceptionMonitor.add(e);
		}
	}

	/** True when the model has a velocity, all of them positive */
	public boolean isValid()
	{
		if (model.length < 1)
			return false;
		for (double[] row : model)
		{
			if (row[1] <= 0.0)
				return false;
		}
		return true;
	}

	/** Solves the times (ms) of the shot at the elevation and location, out to the offset; the static (ms) is added to them */
	public void setupShot(int id, double elevation, double x, double y, double shotStatic, double maxOffset)
	{
		shotX = x;
		shotY = y;
		this.shotStatic = shotStatic;
		bottom = Math.min(model[0][0], elevation);
		double top = Math.max(model[model.length - 1][0], elevation);
		step = Math.max(1.0, Math.max(maxOffset, top - bottom) / CELLS);
		int nr = (int) Math.ceil(maxOffset / step) + 2, nz = (int) Math.ceil((top - bottom) / step) + 2;
		float[][][] velocities = new float[nr][1][nz];
		for (int k = 0; k < nz; k++)
		{
			float v = (float) velocity(bottom + k * step);
			for (float[][] column : velocities)
				column[0][k] = v;
		}
		times = EikonalSolver.travelTimes(velocities, step, 0.0, 0.0, (elevation - bottom) / step);
	}

	/** The time (ms, with the shot static) at the receiver of the elevation and location; 20000 or more outside the solved grid */
	public float receiverTime(int id, double elevation, double x, double y)
	{
		double r = Math.hypot(x - shotX, y - shotY) / step, z = (elevation - bottom) / step;
		int i = (int) r, k = (int) z;
		if (times == null || r < 0.0 || z < 0.0 || i + 1 >= times.length || k + 1 >= times[0][0].length)
			return OUTSIDE;
		double fr = r - i, fz = z - k;
		double t = (1 - fr) * ((1 - fz) * times[i][0][k] + fz * times[i][0][k + 1]) + fr * ((1 - fz) * times[i + 1][0][k] + fz * times[i + 1][0][k + 1]);
		return (float) (1000.0 * t + shotStatic);
	}

	/** The model velocity at the elevation, linear between the model's elevations, constant beyond them */
	protected double velocity(double elevation)
	{
		if (elevation <= model[0][0])
			return model[0][1];
		for (int i = 1; i < model.length; i++)
		{
			if (elevation <= model[i][0])
				return model[i - 1][1] + (model[i][1] - model[i - 1][1]) * (elevation - model[i - 1][0]) / (model[i][0] - model[i - 1][0]);
		}
		return model[model.length - 1][1];
	}

	public static final String VELOCITY_FILE = "velocity.txt";
	protected static final int CELLS = 200;
	protected static final float OUTSIDE = 20000.0f;

	protected double[][] model = new double[0][];
	protected double[][][] times;
	protected double shotX, shotY, shotStatic, bottom, step = 1.0;
}
