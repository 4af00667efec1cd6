package com.BrasaLin.Data.TraceTable;

import com.PecosCore.Shared.ExceptionMonitor;
import com.BrasaLin.Refraction.DelayTime.DelayTimeModel;

/**
 * Writes into a trace column the first-break time (ms) of a three-layer model: layer 0 of velocity
 * velocities[0] down to the elevation exponents[1], layer 1 of velocities[1] down to exponents[2] and the
 * half-space of velocities[2] below; the time is the earliest of the direct wave and the head waves of the
 * two interfaces, with the layer thicknesses under the shot and under the receiver taken from their elevations.
 * A sibling of LogColumn (gradient medium); a null column name names nothing.
 */
public class LayerScan extends AbstractTraceScanner
{
	public double[] velocities = { 3000.0, 3100.0, 3200.0 };
	public double[] exponents = { 0.0, 100.0, -300.0 };
	public String columnName = null;

	protected int columnIndex = -1;
	protected DelayTimeModel model = new DelayTimeModel();

	@Override
	public void processRow() throws Exception
	{
		try
		{
			if (columnIndex < 0)
				columnIndex = rawTable.column_indexOfColumn(columnName);
			if (columnIndex >= 0)
				rawTable.putFloat(rowIndex, columnIndex, (float) time(offset, shotZ, receiverZ));
		}
		catch (Exception ex)
		{
			ExceptionMonitor.add(ex);
			throw ex;
		}
	}

	/** The first-break time (ms) at the offset between a shot and a receiver at these elevations */
	public double time(double offset, double shotElevation, double receiverElevation)
	{
		double x = Math.abs(offset);
		double time = 1000.0 * x / velocities[0];
		model.layerCount = 2;
		for (int layer = 0; layer < 3; layer++)
			model.velocities[layer] = velocities[layer];
		for (int layer = 1; layer <= 2; layer++)
		{
			double delay = 0.0;
			for (double elevation : new double[] { shotElevation, receiverElevation })
			{
				model.thicknesses[0] = Math.max(0.0, elevation - exponents[1]);
				model.thicknesses[1] = Math.max(0.0, Math.min(elevation, exponents[1]) - exponents[2]);
				delay += model.delayTime(layer);
			}
			time = Math.min(time, 1000.0 * x / velocities[layer] + delay);
		}
		return time;
	}

	@Override
	public void finish() throws Exception
	{
	}
}
