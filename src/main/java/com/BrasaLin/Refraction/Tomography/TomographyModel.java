package com.BrasaLin.Refraction.Tomography;

import com.PecosCore.Map.HashMap_Integers;
import com.PecosCore.Shared.Messenger;
import com.BrasaLin.Refraction.RefractionContext;

/**
 * The travel-time tomography result: the delay of each shot and receiver station (ms), keyed by station id,
 * and sections of the project's velocity grid (RefractionContext.getVelocityModel) that the delays came from.
 */
public class TomographyModel
{
	/** One station's delay */
	public static class Entry
	{
		public double value;
	}

	/** Tells the listeners that the shot delays changed */
	public void updateShots()
	{
		Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, shotEntries);
	}

	/** Tells the listeners that the receiver delays changed */
	public void updateReceivers()
	{
		Messenger.broadcast(Messenger.Message.EikonalModelChanged, this, receiverEntries);
	}

	/**
	 * Sets sampledValue to the velocity at the top (or, top false, the bottom) of the velocity grid at the
	 * location, held at the grid's edges when clamp is set and NaN outside it otherwise; NaN without a grid.
	 */
	public void locate(double x, double y, boolean clamp, boolean top)
	{
		VelocityModel model = RefractionContext.getInstance().getVelocityModel();
		sampledValue = Double.NaN;
		if (model == null)
			return;
		int nx = model.velocity.length, ny = model.velocity[0].length, nz = model.velocity[0][0].length;
		double fx = (x - model.originX) / model.spacing, fy = (y - model.originY) / model.spacing;
		if (!clamp && (fx < -0.5 || fy < -0.5 || fx > nx - 0.5 || fy > ny - 0.5))
			return;
		sampledValue = model.velocityAt(x, y, model.originZ + (top ? nz - 1 : 0) * model.spacing);
	}

	/** An empty section with the velocity grid's spacing and depth range */
	public TomographyGrid createGrid()
	{
		VelocityModel model = RefractionContext.getInstance().getVelocityModel();
		return (model == null) ? new TomographyGrid(1.0, 0.0) : new TomographyGrid(model.spacing, model.originZ);
	}

	/** Fills the section with the velocity grid along the line from (x1, y1) to (x2, y2) */
	public void fillSection(TomographyGrid grid, double x1, double y1, double x2, double y2)
	{
		VelocityModel model = RefractionContext.getInstance().getVelocityModel();
		if (model == null)
			return;
		double distance = Math.hypot(x2 - x1, y2 - y1);
		int columns = 1 + (int) Math.floor(distance / grid.spacing), rows = model.velocity[0][0].length;
		grid.values = new float[columns][rows];
		for (int i = 0; i < columns; i++)
		{
			double f = (distance > 0.0) ? i * grid.spacing / distance : 0.0;
			for (int k = 0; k < rows; k++)
				grid.values[i][k] = (float) model.velocityAt(x1 + f * (x2 - x1), y1 + f * (y2 - y1), grid.originZ + k * grid.spacing);
		}
	}

	public double sampledValue = Double.NaN;
	public final HashMap_Integers<Entry> shotEntries = new HashMap_Integers<>();
	public final HashMap_Integers<Entry> receiverEntries = new HashMap_Integers<>();
}
