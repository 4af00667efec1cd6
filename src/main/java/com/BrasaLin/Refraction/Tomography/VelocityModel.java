package com.BrasaLin.Refraction.Tomography;

/**
 * A 3-D velocity grid (m/s) with cubic cells: cell (i,j,k) is at originX+i*spacing, originY+j*spacing,
 * originZ+k*spacing. It gives the average velocity of a straight ray, and prepares a RayTracer on the vertical
 * section between a shot and a receiver.
 */
public class VelocityModel
{
	public VelocityModel(double originX, double originY, double originZ, double spacing, float[][][] velocity)
	{
		this.originX = originX;
		this.originY = originY;
		this.originZ = originZ;
		this.spacing = spacing;
		this.velocity = velocity;
	}

	public double getGridSpacing()
	{
		return spacing;
	}

	public float[][][] getVelocity()
	{
		return velocity;
	}

	public RayTracer createRayTracer()
	{
		return new RayTracer();
	}

	/** The velocity at the point: trilinear between the cells, held at the grid's edges */
	public double velocityAt(double x, double y, double z)
	{
		double fx = cell(x - originX, velocity.length), fy = cell(y - originY, velocity[0].length), fz = cell(z - originZ, velocity[0][0].length);
		int i = (int) Math.min(fx, velocity.length - 2), j = (int) Math.min(fy, velocity[0].length - 2), k = (int) Math.min(fz, velocity[0][0].length - 2);
		i = Math.max(i, 0);
		j = Math.max(j, 0);
		k = Math.max(k, 0);
		double value = 0.0;
		for (int a = 0; a < 2; a++)
			for (int b = 0; b < 2; b++)
				for (int c = 0; c < 2; c++)
				{
					int ia = Math.min(i + a, velocity.length - 1), jb = Math.min(j + b, velocity[0].length - 1), kc = Math.min(k + c, velocity[0][0].length - 1);
					double w = (a == 0 ? 1.0 - (fx - i) : fx - i) * (b == 0 ? 1.0 - (fy - j) : fy - j) * (c == 0 ? 1.0 - (fz - k) : fz - k);
					value += w * velocity[ia][jb][kc];
				}
		return value;
	}

	/** Sets result to the average velocity of the straight ray from the shot to the receiver */
	public void evaluate(double sx, double sy, double sz, double rx, double ry, double rz)
	{
		double length = Math.sqrt((rx - sx) * (rx - sx) + (ry - sy) * (ry - sy) + (rz - sz) * (rz - sz));
		int steps = Math.max(1, (int) Math.ceil(4.0 * length / spacing));
		double time = 0.0;
		for (int s = 0; s < steps; s++)
		{
			double f = (s + 0.5) / steps;
			time += (length / steps) / velocityAt(sx + f * (rx - sx), sy + f * (ry - sy), sz + f * (rz - sz));
		}
		result = (length > 0.0) ? length / time : velocityAt(sx, sy, sz);
	}

	/** Gives the tracer the vertical section of the grid along the line from the shot to the receiver */
	public void prepare(RayTracer rayTracer, double sx, double sy, double rx, double ry)
	{
		double distance = Math.hypot(rx - sx, ry - sy);
		int columns = 1 + (int) Math.ceil(distance / spacing);
		int rows = velocity[0][0].length;
		float[][][] section = new float[columns][1][rows];
		for (int i = 0; i < columns; i++)
		{
			double f = (distance > 0.0) ? Math.min(1.0, i * spacing / distance) : 0.0;
			for (int k = 0; k < rows; k++)
				section[i][0][k] = (float) velocityAt(sx + f * (rx - sx), sy + f * (ry - sy), originZ + k * spacing);
		}
		rayTracer.setSection(section, spacing, originZ, distance);
	}

	protected double cell(double offset, int size)
	{
		return Math.max(0.0, Math.min(size - 1, offset / spacing));
	}

	public double result;

	protected final double originX, originY, originZ, spacing;
	protected final float[][][] velocity;
}
