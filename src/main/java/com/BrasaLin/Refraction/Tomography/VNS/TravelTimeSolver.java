package com.BrasaLin.Refraction.Tomography.VNS;

import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.Messenger;

/**
 * A layered (1-D) velocity model of velocity nodes below a datum elevation: velocity(depth) is linear between the
 * nodes (or constant within each layer) and held below the last. It gives the vertical travel time from the datum
 * to an elevation, and the statics of the shot and receiver stations keyed by station id.
 */
public class TravelTimeSolver
{
	/** One station: its elevation and its static (ms) */
	public static class StaticEntry
	{
		public double elevation;
		public double value;
	}

	public TravelTimeSolver(double datum, float[] depths, float[] velocities)
	{
		this.datum = datum;
		this.depths = depths;
		this.velocities = velocities;
	}

	/** The datum elevation */
	public double datum()
	{
		return datum;
	}

	/** The depths (m below the datum) of the model's nodes */
	public float[] getTimeTable()
	{
		return depths;
	}

	/** Sets travelTime to the vertical time from the datum to elevation z (ms, or one-way s when not ms) */
	public void computeTravelTime(double x, double y, double z, boolean linear, boolean milliseconds)
	{
		double depth = Math.abs(datum - z);
		double step = Math.max(0.01, depth / 1000.0);
		double time = 0.0;
		for (double d = 0.0; d < depth; d += step)
			time += Math.min(step, depth - d) / velocityAt(d + 0.5 * Math.min(step, depth - d), linear);
		travelTime = milliseconds ? 1000.0 * time : time;
	}

	/** The velocity at the depth below the datum */
	public double velocityAt(double depth, boolean linear)
	{
		int n = 0;
		while (n + 1 < depths.length && depths[n + 1] <= depth)
			n++;
		if (!linear || n + 1 >= depths.length || depth <= depths[0])
			return velocities[n];
		double f = (depth - depths[n]) / (depths[n + 1] - depths[n]);
		return velocities[n] + f * (velocities[n + 1] - velocities[n]);
	}

	/** Recomputes the shot statics from the stations' elevations and tells the listeners */
	public void applyShotStatics()
	{
		applyStatics(shotStatics);
	}

	/** Recomputes the receiver statics from the stations' elevations and tells the listeners */
	public void applyReceiverStatics()
	{
		applyStatics(receiverStatics);
	}

	protected void applyStatics(HashMap_Integers<StaticEntry> statics)
	{
		for (StaticEntry entry : statics.getValues())
		{
			computeTravelTime(0.0, 0.0, entry.elevation, true, true);
			entry.value = -travelTime;
		}
		Messenger.broadcast(Messenger.Message.TomoVNSModelChanged, this, statics);
	}

	public double travelTime;
	public final HashMap_Integers<StaticEntry> shotStatics = new HashMap_Integers<>();
	public final HashMap_Integers<StaticEntry> receiverStatics = new HashMap_Integers<>();

	protected final double datum;
	protected final float[] depths;
	protected final float[] velocities;
}
