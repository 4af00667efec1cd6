package com.PecosCore.Math;

/**
 * Accepts azimuths (radians) that lie within a sector around a centre azimuth, and with both
 * directions also those within the opposite sector.
 */
public class AzimuthSelector
{
	protected double centre = 0.0;
	protected double width = 2.0 * Math.PI;
	protected boolean bothDirections = false;

	public AzimuthSelector()
	{
	}

	/** Sets the centre azimuth and the full width of the sector (radians); both directions accepts the opposite sector too */
	public void setLimits(double centre, double width, boolean bothDirections)
	{
		this.centre = centre;
		this.width = Math.abs(width);
		this.bothDirections = bothDirections;
	}

	public boolean accepts(double azimuth)
	{
		if (within(azimuth - centre))
			return true;
		return bothDirections && within(azimuth - centre - Math.PI);
	}

	/** True when the angle, brought into -pi..pi, is at most half the width */
	protected boolean within(double angle)
	{
		double a = Math.IEEEremainder(angle, 2.0 * Math.PI);
		return Math.abs(a) <= 0.5 * width + 1.0e-6;
	}
}
