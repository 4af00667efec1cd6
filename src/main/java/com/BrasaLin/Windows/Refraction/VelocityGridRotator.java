package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Math.Grid3D_Conversion;
import com.BrasaLin.Math.GridVelocityLookup;

/**
 * Turns a grid as GridRotator does, and the bins of the velocity model with it by the same turn about the same
 * pivot, so that the velocities stay where they lay on the grid. The work is done in the constructor.
 */
public class VelocityGridRotator extends GridRotator
{
	public VelocityGridRotator(Grid3D_Conversion grid, GridVelocityLookup velocities, double angleDegrees, double pivotX, double pivotY)
	{
		super(grid, angleDegrees, pivotX, pivotY);
		turn(velocities.grid, turnDegrees, pivotX, pivotY);
	}
}
