package com.BrasaLin.Refraction.Uphole;

/**
 * One uphole station: its position and its near-surface velocity.
 */
public class UpholeStation
{
	public double x, y;
	public double velocity;

	public UpholeStation(double x, double y, double velocity)
	{
		this.x = x;
		this.y = y;
		this.velocity = velocity;
	}
}
