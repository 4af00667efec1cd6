package com.BrasaLin.Refraction.Tomography;

import com.BrasaLin.WaveEquation.EikonalSolver;

/**
 * Traces the first arrival (a bent ray) through the vertical section that VelocityModel.prepare gives it, from the
 * source depth at the section's start to the receiver at its end, by the eikonal travel times of the section.
 * Mode 0 traces the bent ray; any other mode takes the straight ray. result is the average velocity of the ray
 * (distance over time, m/s) and time its travel time (s).
 */
public class RayTracer
{
	protected void setSection(float[][][] section, double spacing, double originZ, double distance)
	{
		this.section = section;
		this.spacing = spacing;
		this.originZ = originZ;
		this.distance = distance;
	}

	public void setDepth(float z)
	{
		sourceZ = z;
	}

	public void trace(float receiverZ, int mode)
	{
		double length = Math.hypot(distance, receiverZ - sourceZ);
		if (mode == 0)
		{
			double[][][] times = EikonalSolver.travelTimes(section, spacing, 0.0, 0.0, row(sourceZ));
			double fx = Math.min(distance / spacing, section.length - 1), fz = row(receiverZ);
			int i = Math.min((int) fx, Math.max(0, section.length - 2)), k = Math.min((int) fz, Math.max(0, section[0][0].length - 2));
			double u = fx - i, w = fz - k;
			int i1 = Math.min(i + 1, section.length - 1), k1 = Math.min(k + 1, section[0][0].length - 1);
			time = (1 - u) * (1 - w) * times[i][0][k] + u * (1 - w) * times[i1][0][k] + (1 - u) * w * times[i][0][k1] + u * w * times[i1][0][k1];
		}
		else
		{
			int steps = Math.max(1, (int) Math.ceil(4.0 * length / spacing));
			time = 0.0;
			for (int s = 0; s < steps; s++)
			{
				double f = (s + 0.5) / steps;
				int i = Math.min(section.length - 1, (int) Math.round(f * distance / spacing));
				int k = (int) Math.round(row(sourceZ + f * (receiverZ - sourceZ)));
				time += (length / steps) / section[i][0][k];
			}
		}
		result = (time > 0.0) ? length / time : section[0][0][(int) Math.round(row(sourceZ))];
	}

	protected double row(double z)
	{
		return Math.max(0.0, Math.min(section[0][0].length - 1, (z - originZ) / spacing));
	}

	public double result;
	public double time;

	protected float[][][] section = new float[1][1][1];
	protected double spacing = 1.0, originZ, distance;
	protected float sourceZ;
}
