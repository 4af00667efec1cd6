package com.BrasaLin.Math;

/**
 * Velocities held in the bins of a grid: a location's velocity is the grid's value there.
 */
public class GridVelocityLookup extends CoordinateLookup
{
	public BinningGrid grid;

	public GridVelocityLookup(BinningGrid grid)
	{
		this.grid = grid;
	}

	/** The grid's velocity at the location, rounded; 0 outside the grid */
	@Override
	public int lookup(double x, double y)
	{
		float velocity = grid.valueAt(x, y);
		return Float.isNaN(velocity) ? 0 : Math.round(velocity);
	}

	@Override
	public GridVelocityLookup clone()
	{
		GridVelocityLookup copy = (GridVelocityLookup) super.clone();
		copy.grid = grid.clone();
		return copy;
	}
}
