package com.BrasaLin.Windows.Refraction;

import com.PecosCore.Math.Grid3D_Conversion;

/**
 * Turns a grid about a pivot (world x, y) until its inline axis runs at the angle given (degrees counter-clockwise
 * from the x axis): the origin turns with it, so the pivot keeps its place in the grid's bins. The work is done
 * in the constructor.
 */
public class GridRotator
{
	/** The turn made, in degrees counter-clockwise */
	protected double turnDegrees;

	public GridRotator(Grid3D_Conversion grid, double angleDegrees, double pivotX, double pivotY)
	{
		turnDegrees = angleDegrees - grid.inlineAngle();
		turn(grid, turnDegrees, pivotX, pivotY);
	}

	/** Turns the grid by the angle (degrees counter-clockwise) about the pivot */
	protected static void turn(Grid3D_Conversion grid, double degrees, double pivotX, double pivotY)
	{
		double a = Math.toRadians(degrees);
		double dx = grid.originX() - pivotX, dy = grid.originY() - pivotY;
		grid.setOrigin(pivotX + dx * Math.cos(a) - dy * Math.sin(a), pivotY + dx * Math.sin(a) + dy * Math.cos(a));
		grid.setInlineAngle(grid.inlineAngle() + degrees);
	}
}
