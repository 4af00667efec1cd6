package com.BrasaLin.WaveEquation;

import java.util.HashMap;

/**
 * A regular 3-D grid of cubic cells (size, spacing, origin, angle) that holds named float volumes and scalars:
 * the model and the wave fields that the solvers step. A null name names nothing.
 */
public class GridGeometry
{
	/** Guard marker of the solvers' loops (obfuscation leftover): non-null on the normal path */
	public static String currentMarker()
	{
		return MARKER;
	}

	public void setSize(int nx, int ny, int nz)
	{
		sizeX = nx;
		sizeY = ny;
		sizeZ = nz;
		fields.clear();
		volume = null;
	}

	public void setAngle(double angle)
	{
		this.angle = angle;
	}

	public void setSpacing(double spacing)
	{
		this.spacing = spacing;
	}

	public void setOrigin(double x, double y, double z)
	{
		originX = x;
		originY = y;
		originZ = z;
	}

	public int getSizeX()
	{
		return sizeX;
	}

	public int getSizeY()
	{
		return sizeY;
	}

	public int getSizeZ()
	{
		return sizeZ;
	}

	public double getSpacing()
	{
		return spacing;
	}

	public double originX()
	{
		return originX;
	}

	public double originY()
	{
		return originY;
	}

	public double originZ()
	{
		return originZ;
	}

	/** A new zeroed volume of the grid's size, kept under the name; it is the grid's model volume */
	public float[][][] createVolume(String name)
	{
		volume = new float[sizeX][sizeY][sizeZ];
		if (name != null)
			fields.put(name, volume);
		return volume;
	}

	/** The volume that createVolume made last */
	public float[][][] getVolume()
	{
		return volume;
	}

	/** The volume kept under the name, created zeroed when missing */
	public float[][][] getField(String name)
	{
		if (name == null)
			return null;
		float[][][] field = fields.get(name);
		if (field == null)
		{
			field = new float[sizeX][sizeY][sizeZ];
			fields.put(name, field);
		}
		return field;
	}

	/** Sets every cell of the named volume to the value */
	public void setScalar(String name, float value)
	{
		float[][][] field = getField(name);
		if (field == null)
			return;
		for (float[][] plane : field)
			for (float[] row : plane)
				java.util.Arrays.fill(row, value);
	}

	/** Selects the cell nearest to the point (rotated by the angle about the origin); clamp keeps it on the grid */
	public void setPosition(double x, double y, double z, boolean clamp)
	{
		double cos = Math.cos(Math.toRadians(angle));
		double sin = Math.sin(Math.toRadians(angle));
		double dx = x - originX;
		double dy = y - originY;
		cellX = (int) Math.round((dx * cos + dy * sin) / spacing);
		cellY = (int) Math.round((-dx * sin + dy * cos) / spacing);
		cellZ = (int) Math.round((z - originZ) / spacing);
		if (clamp)
		{
			cellX = Math.max(0, Math.min(sizeX - 1, cellX));
			cellY = Math.max(0, Math.min(sizeY - 1, cellY));
			cellZ = Math.max(0, Math.min(sizeZ - 1, cellZ));
		}
	}

	/** The named volume's value at the selected cell, 0 off the grid or for a missing volume */
	public float getValue(String name)
	{
		float[][][] field = (name == null) ? null : fields.get(name);
		if (field == null || cellX < 0 || cellY < 0 || cellZ < 0 || cellX >= sizeX || cellY >= sizeY || cellZ >= sizeZ)
			return 0.0f;
		return field[cellX][cellY][cellZ];
	}

	protected static final String MARKER = "";

	protected final HashMap<String, float[][][]> fields = new HashMap<>();
	protected float[][][] volume;
	protected int sizeX = 1, sizeY = 1, sizeZ = 1;
	protected int cellX, cellY, cellZ;
	protected double spacing = 1.0, angle, originX, originY, originZ;
}
