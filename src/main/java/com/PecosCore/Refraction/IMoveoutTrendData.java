package com.PecosCore.Refraction;

/**
 * A spatial moveout trend: the traveltime (ms) expected at an offset around a point.
 */
public interface IMoveoutTrendData
{
	/** The time (ms) at the offset near the point */
	float getTime(double x, double y, float offset, boolean isNudged) throws Exception;
}
