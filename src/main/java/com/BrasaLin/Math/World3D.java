package com.BrasaLin.Math;

import java.awt.geom.Point2D;

import com.PecosCore.Math.Grid3D_Conversion;

/**
 * The grid of the project's active world.
 */
public class World3D extends Grid3D_Conversion
{
	public World3D()
	{
	}

	public void setOrigin(Point2D origin)
	{
		setOrigin(origin.getX(), origin.getY());
	}
}
